/*
 * Shows the logistics tracking screen for one order. It reads the order and a record type from the
 * launching intent and requests the shipment record once in onCreate, then assigns the chosen
 * record through expressInfoWrapper. That property only forwards to MUI, whose setter hands the
 * record to the MHeaderUI header and refills the list adapter with its tracking entries. MHeaderUI
 * draws the goods image, the carrier and tracking number, a dial button for the carrier's phone
 * and a status badge taken from stateMap. The layout must be built before a record arrives,
 * because MUI's setter writes into the lateinit adapter.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.ExpressItem
import cn.garbefen.mall.model.ExpressWrapper
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.CommonHeaderItem
import cn.garbefen.mall.ui.component.ExpressInfoItemUI
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.makeDial
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.unpack

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.newTask
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class ExpressInfoActivity : BaseActivity() {
    private val ui = MUI()

    /**
     * Read lazily from the "order" extra, so the first access happens when orderSn is needed in
     * onCreate or when createView sets the header image.
     */
    private val order by lazy { intent.getParcelableExtra<OrderListItem>("order") }
    private val orderSn by lazy { order.order_sn }
    // 1 selects the receiving record, any other value the sending one
    private val type by lazy { intent.getIntExtra("type", 1) }
    /**
     * Holds no value of its own, so assigning here always runs MUI's setter, which redraws the
     * header and the list.
     */
    private var expressInfoWrapper: ExpressWrapper?
        get() = ui.expressInfoWrapper
        set(value) {
            ui.expressInfoWrapper = value
        }

    companion object {
        /**
         * Indexed directly by ExpressWrapper.state, so only states 0 to 4 have a label, and index
         * 0 is the unknown fallback.
         */
        val stateMap = arrayOf("未知", "已预约", "在途中", "签收", "问题件")

        /**
         * Starts from globalContext instead of an activity, so newTask adds the new-task flag that
         * Android requires for a launch from a non-activity context.
         */
        fun start(order: OrderListItem, type: Int = 1) {
            val context = globalContext
            context.startActivity(context.intentFor<ExpressInfoActivity>("order" to order, "type" to type).newTask())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the request so that mAdapter and headerUI's views exist when the result
        // reaches MUI's setter.
        ui.setContentView(this)

        // The request and unpack run on the io scheduler and the result is delivered on the main
        // thread. The stream is disposed with the activity's lifecycle and also ends once the
        // observable from UiUtils.progress emits. Errors go to onError and leave the screen empty.
        Apis.api.getExpress(orderSn, type)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({ common ->
                    expressInfoWrapper = if (type == 1) common.recive else common.send
                }, ::onError)

    }

    /**
     * Builds the title bar and the recycler list, and owns the adapter and header that the record
     * setter updates.
     */
    inner class MUI : AnkoComponent<Activity> {
        var expressInfoWrapper: ExpressWrapper? = null
            set(value) {
                field = value
                headerUI.data = value
                // A null record still reaches the header, which ignores it, and the list keeps its
                // previous rows.
                if (value != null) {
                    val list = value.list
                    // Marks the ends of the timeline. With three entries, index 0 gets first=true
                    // and index 2 gets last=true, and a single entry gets both. The entries are
                    // copied, so the record's own list is not changed.
                    mAdapter.setData(list.mapIndexed { index, item ->
                        item.copy(first = index == 0, last = index == list.lastIndex)
                    })
                }
            }

        lateinit var rv: EasyRecyclerView
        lateinit var mAdapter: AnkoAdapter<ExpressItem>
        val headerUI = MHeaderUI()
        override fun createView(ui: AnkoContext<Activity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                titleBar(owner, "查看物流")
                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                    layoutManager = LinearLayoutManager(ui.ctx)
                    // Starts with no rows, and the factory creates a new ExpressInfoItemUI for
                    // each row.
                    mAdapter = AnkoAdapter<ExpressItem>(ui.ctx, emptyList(), {
                        ExpressInfoItemUI()
                    })
                    // Added once, so the header stays above the tracking rows whenever setData
                    // replaces them.
                    mAdapter.addHeader(CommonHeaderItem(headerUI))
                    // If the header view has not been built yet, ivGoodsImg is null and the setter
                    // only stores the URL. createView then reads it at construction.
                    headerUI.goodsImage = order.goods_image
                    adapter = mAdapter
                }
            }
        }
    }

    /**
     * Its view fields stay null until createView runs. Because of this, the data and goodsImage
     * setters may only store their value, and createView reads both back when it builds the views.
     */
    inner class MHeaderUI : AbsAnkoComponent<ExpressWrapper> {
        private var tvState: TextView? = null
        private var ivGoodsImg: SimpleDraweeView? = null
        private var tvExpress: TextView? = null
        private var tvAccentState: TextView? = null
        override var data: ExpressWrapper? = null
            @SuppressLint("SetTextI18n")
            set(value) {
                field = value
                if (value != null) {
                    tvState?.text = "已发货"
                    // A state outside 0..4 throws an index exception here.
                    tvAccentState?.text = stateMap[value.state]
                    // Shows the carrier name and tracking number separated by a full-width colon.
                    tvExpress?.text = "${value.shipper_name}：${value.logistic_code}"
                }
            }

        var goodsImage: String? = null
            set(value) {
                field = value
                ivGoodsImg?.let {
                    val lp = it.layoutParams
                    // Takes the sized load path only when the layout width is positive and a URL
                    // is set. The height uses lp.height when it is positive; otherwise it is
                    // aspectRatio times the measured width. For example, a 60dp square sends 60dp
                    // for both.
                    if (lp != null && lp.width > 0 && value != null) {
                        val h = if (lp.height > 0) lp.height else (it.aspectRatio * it.width).toInt()
                        it.setImageUrlWith(value, lp.width, h)
                    } else {
                        // Otherwise loads the URI at its own size and reuses the existing
                        // controller.
                        it.controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(it.controller)
                                .setUri(value)
                                .setAutoPlayAnimations(true)
                                .build()
                    }
                }
            }

        override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
            verticalLayout {
                space { }.lparams(0, 24.dp)
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    ivGoodsImg = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                        hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                        // A fade duration of zero shows the image as soon as it loads.
                        hierarchy.fadeDuration = 0
                        // layoutParams here is whatever the view has before the 60dp lparams below
                        // are applied, so this repeats the setter's choice of load path.
                        val image = goodsImage
                        val lp = layoutParams
                        if (lp != null && lp.width > 0 && image != null) {
                            val h = if (lp.height > 0) lp.height else (aspectRatio * width).toInt()
                            setImageUrlWith(image, lp.width, h)
                        } else {
                            controller = Fresco.newDraweeControllerBuilder()
                                    .setOldController(controller)
                                    .setUri(image)
                                    .setAutoPlayAnimations(true)
                                    .build()
                        }
                    }.lparams(60.dp, 60.dp) {
                        margin = 12.dp
                    }
                    verticalLayout {
                        tvState = textView {
                            textColor = c33
                            textSize = 14f
                            text = "已发货"
                        }
                        tvExpress = textView {
                            textColor = c99
                            textSize = 12f
                            // Usually empty at build time, because the record arrives later
                            // through the data setter.
                            text = data?.let { "${it.shipper_name}：${it.logistic_code}" }
                        }
                    }
                    // A weighted spacer that pushes the service button to the right edge.
                    space { }.lparams(0, 0, 1f)
                    textView {
                        verticalPadding = 4.dp
                        horizontalPadding = 12.dp
                        backgroundResource = R.drawable.bg_btn_accent_border
                        // Anko's coroutine onClick lets await suspend until the dialog answers
                        // without blocking the main thread. Without a shipper phone, the tap does
                        // nothing.
                        onClick {
                            data?.shipper_phone?.let {
                                val c = UiUtils.confirm(act, it, "拨打电话").await()
                                // Dials only after the user confirms. The qualified receiver
                                // reaches the activity from inside the textView block.
                                if (c) this@ExpressInfoActivity.makeDial(it)
                            }
                        }
                        text = "物流客服"
                    }
                    space { }.lparams(12.dp, 0)
                }
                linearLayout {
                    horizontalPadding = horizontalPaddingCommon
                    textView {
                        text = "物流跟踪："
                    }
                    space { }.lparams(0, 0, 1f)
                    tvAccentState = textView {
                        textColor = Color.WHITE
                        backgroundResource = R.drawable.bg_btn_accent_round
                        horizontalPadding = 12.dp
                        verticalPadding = 4.dp
                        // Uses the same lookup as the data setter, so an out-of-range state throws
                        // here too.
                        text = data?.state?.let { stateMap[it] }
                    }
                }
                space { }.lparams(0, 32.dp)
            }
        }
    }
}
