/*
 * Shows one order's details on a screen built with the Anko DSL. start launches it from the global
 * context with an order id and, optionally, the order itself in the intent extras. onCreate builds
 * the layout, then either shows the passed order or fetches it from Apis on an IO thread and
 * delivers it on the main thread. Assigning orderDetail forwards the order to OrderDetailUI, whose
 * setter fills the state, address and goods sub-components and three label/value rows.
 * setContentView has to run before any assignment, because the setter writes to rows that only
 * createView creates.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.OrderStateLocal
import cn.garbefen.mall.ui.component.OrderDetailAddressUI
import cn.garbefen.mall.ui.component.OrderDetailGoodsUI
import cn.garbefen.mall.ui.component.OrderDetailStateUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import khronos.toString
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderDetailActivity : BaseActivity() {
    companion object {
        /**
         * The global context is not an Activity, which is why FLAG_ACTIVITY_NEW_TASK is added.
         * When order is null, the new screen loads the order by orderId instead.
         */
        fun start(orderId: Int, order: OrderListItem? = null) {
            with(globalContext) {
                startActivity(intentFor<OrderDetailActivity>(
                        "orderId" to orderId,
                        "order" to order
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        // order state -> order state UI data
        val stateMap = mapOf(
                1 to OrderStateLocal(1, "全部", "you cannot be here", R.mipmap.img_order_state_finish),
                2 to OrderStateLocal(2, "待付款", "您的交易未成功", R.mipmap.img_order_state_info),
                3 to OrderStateLocal(3, "待发货", "请耐心等待宝贝的到来！", R.mipmap.img_order_state_finish),
                4 to OrderStateLocal(4, "待归还", "伦家不想和你分开啦！", R.mipmap.img_order_state_finish),
                5 to OrderStateLocal(5, "待评价", "请给宝贝一个好评哟！", R.mipmap.img_order_state_finish),
                6 to OrderStateLocal(6, "待签收", "请耐心等待宝贝的到来！", R.mipmap.img_order_state_finish),
                7 to OrderStateLocal(7, "交易完成", "请耐心等待宝贝的到来！", R.mipmap.img_order_state_finish),

                1 to OrderStateLocal(1, "全部", "you cannot be here", R.mipmap.img_order_state_finish),
                1 to OrderStateLocal(1, "全部", "you cannot be here", R.mipmap.img_order_state_finish),
                1 to OrderStateLocal(1, "全部", "you cannot be here", R.mipmap.img_order_state_finish),
                1 to OrderStateLocal(1, "全部", "you cannot be here", R.mipmap.img_order_state_finish)
        )
    }

    /**
     * This is read from the intent on every access. It is -1 when the extra is missing, and that
     * value is sent to the API as is.
     */
    private val orderId: Int
        get() = intent.getIntExtra("orderId", -1)
    /**
     * The activity keeps no copy of its own; every assignment here redraws the views through the
     * UI component.
     */
    private var orderDetail: OrderListItem?
        get() = ui.orderDetail
        set(value) {
            ui.orderDetail = value
        }

    /**
     * The component exists from construction, but its views exist only after setContentView in
     * onCreate.
     */
    private val ui = OrderDetailUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before any orderDetail assignment, because the setter touches lateinit
        // rows; setting the order first would throw UninitializedPropertyAccessException.
        ui.setContentView(this)

        (intent.getParcelableExtra("order") as OrderListItem?)?.let {
            // A passed-in order is shown directly with no network call. The lambda ends in an
            // assignment and so yields Unit, never null, so the fetch branch below is skipped.
            orderDetail = it
        } ?: run {
            // Both the request and unpack run on the IO scheduler; only the subscriber runs on the
            // main thread. The subscription is disposed with the activity's lifecycle, and it also
            // stops once the observable built from UiUtils.progress(this) emits.
            Apis.api.orderDetail(UIM.uid, orderId)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .takeUntil(UiUtils.progress(this).toObservable<Any>())
                    .subscribe({
                        orderDetail = it
                        // The order is stored back into this activity's intent, so a later
                        // onCreate that receives the same intent reads it from the extras instead
                        // of fetching it again.
                        intent.putExtra("order", it)
                    }, {
                        // If the request fails, nothing can be shown, so the error is reported and
                        // the screen is closed.
                        onError(it)
                        finish()
                    })
        }
    }

    private class OrderDetailUI : AnkoComponent<Activity> {
        /**
         * A non-null order updates every bound view. Assigning null only clears the field and
         * leaves the previous order on screen.
         */
        var orderDetail: OrderListItem?
            get() = _orderDetail
            set(value) {
                _orderDetail = value
                // The state is looked up in stateMap. For example, state 4 gives the "待归还" text
                // and the finish image, while state 9 or a null state falls back to the -1 "订单异常"
                // entry with the error image.
                value?.let {
                    // 状态
                    val order = it.order_state_array.state?.let { state -> stateMap[state] } ?:
                            OrderStateLocal(-1, "订单异常", "", R.mipmap.img_order_state_error)
                    stateUI.data = order
                    addressUI.data = it
                    goodsUI.data = it
                    vmSn.text = it.order_sn
                    vmSn.setVisible(it.order_sn != null)
                    // The times are seconds, scaled by 1000L into epoch milliseconds for Date. The
                    // Long literal keeps a value such as 1,500,000,000 × 1000 from overflowing
                    // Int. A zero time hides its row, although the text is still set.
                    vmCreateTime.setVisible(it.add_time > 0)
                    vmCreateTime.text = Date(it.add_time * 1000L).toString("yyyy-MM-dd HH:mm:ss")
                    vmPayTime.setVisible(it.payment_time > 0)
                    vmPayTime.text = Date(it.payment_time * 1000L).toString("yyyy-MM-dd HH:mm:ss")
                }
            }
        private var _orderDetail: OrderListItem? = null
        /**
         * These sub-components get their views in createView, and they receive data only through
         * their data properties in the setter above.
         */
        private val stateUI = OrderDetailStateUI()
        private val addressUI = OrderDetailAddressUI()
        private val goodsUI = OrderDetailGoodsUI()

        /**
         * These rows are assigned by item() inside createView, and reading them earlier throws.
         */
        private lateinit var vmCreateTime: LabelValueRow
        private lateinit var vmPayTime: LabelValueRow
        private lateinit var vmSn: LabelValueRow

        /**
         * AnkoContext.createDelegate(this) makes each sub-component add its view into the current
         * vertical layout, not into a new root.
         */
        override fun createView(ui: AnkoContext<Activity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                lateinit var tv: TextView
                relativeLayout {
                    backgroundColor = Color.WHITE
                    tv = textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18.0f
                        textColor = c33
                        text = "订单详情"
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick {
                            // owner is the Activity this context was built for, so the back arrow
                            // closes the screen.
                            owner.finish()
                        }

                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // View elevation exists only from API 21, so older devices get a flat header.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf.toFloat()
                    }
                }.lparams(matchParent, 48.dp)

                scrollView {
                    // This stretches the content to the viewport height when the order is shorter
                    // than the screen.
                    isFillViewport = true
                    verticalLayout {
                        stateUI.createView(AnkoContext.createDelegate(this)).lparams(matchParent, wrapContent)
                        addressUI.createView(AnkoContext.createDelegate(this)).lparams(matchParent)

                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams(matchParent, 8.dp)
                        goodsUI.createView(AnkoContext.createDelegate(this)).lparams(matchParent, wrapContent)
                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams(matchParent, 8.dp)

                        // These zero-width spacers only add vertical gaps, 4dp above the rows and
                        // 48dp below them.
                        space {  }.lparams(0, 4.dp, 0f)
                        vmSn = item("订单编号：")
                        vmCreateTime = item("创建时间：")
                        vmPayTime = item("付款时间：")
                        space {  }.lparams(0, 48.dp, 0f)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent)
            }
        }

        /**
         * The row is added to the receiver layout. The row view and its value TextView are
         * returned together so that visibility applies to the whole row while text goes only to
         * the value.
         */
        private fun _LinearLayout.item(label: String): LabelValueRow {
            lateinit var tv: TextView
            val row = linearLayout {
                horizontalPadding = horizontalPaddingCommon
                verticalPadding = 4.dp
                textView {
                    textSize = 12.0f
                    textColor = c66
                    text = label
                }
                tv = textView {
                    textSize = 12.0f
                    textColor = c66
                }
            }
            return LabelValueRow(row, tv)
        }
    }

    /**
     * The text getter returns tv.text.toString(), so it is never null despite the nullable type.
     */
    private class LabelValueRow(private val v: View, private val tv: TextView) {
        var text: String?
            get() {
                return tv.text.toString()
            }
            set(value) {
                tv.text = value
            }

        /**
         * GONE rather than INVISIBLE, so a hidden row takes up no space in the list.
         */
        fun setVisible(b: Boolean) {
            v.visibility = if (b) View.VISIBLE else View.GONE
        }
    }
}
