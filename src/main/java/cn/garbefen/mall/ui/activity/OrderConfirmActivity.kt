/*
 * Shows an order confirmation screen for one or more goods ids, loads a server preview of the
 * order, and submits it for payment by Alipay, WeChat or balance. OrderConfirmActivity holds the
 * state (orderPreview, pgids) and pushes each change into the MUI view holder through
 * setOrderPreview and setPgids, whose setters then refresh its sub-components. Extra goods and the
 * shipping address arrive as RxBus events; a pending one may sit as a sticky entry in RxBus.map,
 * which is replayed first and removed once handled. submit checks the agreement box, the payment
 * choice and the address, creates the order and hands off to the chosen payment path. onSuccess
 * opens the success screen, clears the holder that matches type, and finishes.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.AddExtraGoodsEvent
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.AddressSelectedEvent
import cn.garbefen.mall.model.DeleteExtraGoodsEvent
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.OrderPreview
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.model.UserBalanceChangedEvent
import cn.garbefen.mall.model.local.PaymentMethod
import cn.garbefen.mall.ui.component.OrderConfirmAddressBlock
import cn.garbefen.mall.ui.component.OrderConfirmExtraGoodsUI
import cn.garbefen.mall.ui.component.OrderConfirmGoodsUI
import cn.garbefen.mall.ui.component.PaymentSelectorUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.getJsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.google.android.flexbox.FlexboxLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.yesButton
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderConfirmActivity : BaseActivity() {
    companion object {
        /**
         * Single-item entry point: wraps the id in a one-element list and uses type 0, so
         * onSuccess clears neither package holder.
         */
        fun start(gid: Int) {
            start(listOf(gid), 0)
        }

        /**
         * Ids travel as one string built by joinToString() with its default ", " separator, e.g.
         * listOf(5, 7) becomes "5, 7". newTask is needed because the activity is started from
         * globalContext rather than from another Activity.
         */
        fun start(gids: List<Int>, type: Int) {
            globalContext.startActivity(
                    globalContext.intentFor<OrderConfirmActivity>(
                            "gids" to gids.joinToString(),
                            "type" to type
                    ).newTask()
            )
        }
    }

    /**
     * Last preview from the server; null until the request in onCreate succeeds, and events that
     * need it are ignored while it is null.
     */
    private var orderPreview: OrderPreview? = null
    /**
     * Extra goods the user has added; null until the first add or delete event.
     */
    private var pgids: List<OrderPreviewExtraGoodsItem>? = null


    /**
     * Read from the intent on every access; 1 and 2 select which holder onSuccess clears, and the
     * value is passed to both preview and order calls.
     */
    private val type: Int
        get() = intent.getIntExtra("type", 0)

    private val gids: String?
        get() = intent.getStringExtra("gids")

    /**
     * Only a non-null preview reaches the UI, so a null never blanks a preview that was already
     * shown.
     */
    private fun setOrderPreview(value: OrderPreview?) {
        orderPreview = value
        if (value != null) {
            ui.orderPreview = value
        }
    }

    /**
     * Unlike setOrderPreview, null is forwarded too, so the extras list can be cleared.
     */
    private fun setPgids(value: List<OrderPreviewExtraGoodsItem>?) {
        pgids = value
        ui.extraGoodsUI.data = value
    }

    /**
     * Built when the activity is constructed, before onCreate, so the setters above can use it as
     * soon as setContentView has run.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)

        // The chain is cut off by takeUntil once the observable from UiUtils.progress emits, so
        // neither callback runs after that.
        Apis.api.orderPreview(UIM.uid, gids, type)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Null>())
                .subscribe({
                    setOrderPreview(it)
                    // An extra chosen before the preview loaded was dropped and kept sticky: it is
                    // delivered again now.
                    RxBus.getSticky<AddExtraGoodsEvent>()?.let { RxBus.post(it) }
                }, {
                    // Without a preview the screen cannot price or submit the order, so any load
                    // failure closes the activity.
                    onError(it)
                    finish()
                })

        // a pending sticky event is delivered first
        val stickyExtraGoods = RxBus.map[AddExtraGoodsEvent::class.java.name] as? AddExtraGoodsEvent
        // startWith puts the pending sticky event ahead of live ones.
        val extraGoodsEvents = RxBus.subject.ofType(AddExtraGoodsEvent::class.java)
        (if (stickyExtraGoods != null) extraGoodsEvents.startWith(stickyExtraGoods) else extraGoodsEvents)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // The sticky entry is removed only inside this block, so it survives until a
                    // preview exists.
                    orderPreview?.apply {
                        // A null list counts as zero items. Events that arrive before the preview
                        // has loaded are dropped, and the sticky entry is then kept for the
                        // preview's arrival to deliver again.
                        if ((pgids?.size ?: 0) < accessoriesMax) {
                            setPgids(pgids?.plus(it.pg) ?: listOf(it.pg))
                            toast("添加成功")
                        } else {
                            toast("不能添加更多配饰")
                        }
                        // Removed whether the add was accepted or refused, so a refused extra is
                        // not offered again.
                        RxBus.map.remove(AddExtraGoodsEvent::class.java.name)
                    }
                }, { L.e(it) })

        // Removal events edit the same list that add events build.
        RxBus.subject.ofType(DeleteExtraGoodsEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // List.minus removes only the first element equal to it.pg; with no list yet
                    // the result is an empty list.
                    setPgids(pgids?.minus(it.pg) ?: emptyList())
                }, { L.e(it) })

        // Payment results come back on the bus rather than from the order call.
        RxBus.subject.ofType(PaymentResultEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // Only results flagged with lastPaymentFrom 0, which the WeChat path sets just
                    // before sending its request, are treated as this screen's payment.
                    if (it.success && PayUtils.lastPaymentFrom == 0) {
                        onSuccess()
                    }
                }, { L.e(it) })

        // Handled like the extra-goods stream: a stored selection is replayed before live events.
        // It stays subscribed until DESTROY.
        val stickyAddress = RxBus.map[AddressSelectedEvent::class.java.name] as? AddressSelectedEvent
        val addressEvents = RxBus.subject.ofType(AddressSelectedEvent::class.java)
        (if (stickyAddress != null) addressEvents.startWith(stickyAddress) else addressEvents)
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({
                    ui.address = it.address
                    L.w("addr: ${it.address}")
                    // Clearing the entry keeps the same selection from being replayed when this
                    // screen is opened again.
                    RxBus.map.remove(AddressSelectedEvent::class.java.name)
                }, { L.e(it) })
        // A default address is fetched only when no selection is pending; the first address is
        // used, or null if the list is empty.
        if ((RxBus.map[AddressSelectedEvent::class.java.name] as? AddressSelectedEvent) == null)
            Apis.api.getUserAddresses(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ ui.address = it.firstOrNull() }, { L.e(it) })

        L.w("onCreate, address: ${ui.address}")
    }

    /**
     * The amount shown is deposit_final from the preview; without a preview the success screen is
     * skipped but the holders are still cleared.
     */
    private fun onSuccess() {
        orderPreview?.apply {
            PaySuccessActivity.start("支付成功", "¥ $deposit_final")
        }
        if (type == 1) PackageHolder.clear()
        if (type == 2) LargePackageHolder.clear()
        // Finishing after clearing keeps the confirmed goods from being offered again.
        finish()
    }

    /**
     * Checks run in a fixed order (agreement, payment method, address), and the first failure
     * shows a toast and returns.
     */
    fun submit() {
        if (!ui.cb.isChecked) {
            toast("未同意用户使用规则")
            return
        }
        // Maps the selector position to the server pay type in the order MUI lists the methods:
        // position 0 gives 2, 1 gives 1, 2 gives 3. Any other position, such as no selection,
        // stops here.
        val payType = when (ui.paymentSelectorUI.checkedPosition) {
            0 -> 2  // 支付宝支付
            1 -> 1  // 微信支付
            2 -> 3  // 余额支付
            else -> return  toast("请选择支付方式")
        }
        // return toast(...) returns Unit, so the missing-address case ends submit.
        val address = ui.address ?: return toast("请选择收货地址")

        // Each extra item becomes its gid, comma-joined, e.g. "12,13". With no extras the value is
        // null.
        val pgids = pgids?.joinToString(",") {
            // The field used for each item; unlike gids, the separator here has no space.
            it.gid
        }
        // Each branch posts the same order data and differs only in the endpoint and how payment
        // is completed.
        when (payType){
            1-> Apis.api.createOrder(UIM.uid, gids, address.address_id, payType, type, pgids)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(UiUtils.progress(this).toObservable<Null>())
                    .subscribe({
                        L.w(it.getJsonLog())
                        // When the response carries no WeChat payload, the order is treated as
                        // complete without calling the SDK.
                        if (it.wx_app != null) {
                            val iwxapi = WXAPIFactory.createWXAPI(this, it.wx_app!!.appid)
                            // Set before sendReq so the PaymentResultEvent handler in onCreate
                            // accepts the result for this screen.
                            PayUtils.lastPaymentFrom = 0
                            iwxapi.sendReq(it.wx_app!!.toReq())
                        } else {
                            onSuccess()
                        }
                    }, ::onError)

            // The WeChat and Alipay branches are not bound to the activity lifecycle; the balance
            // branch is.
            2 -> Apis.api.createOrder(UIM.uid, gids, address.address_id, payType, type, pgids)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .filter { if (it.ali_app == null) { runOnUiThread { onSuccess() };false } else true }
                    .flatMapSingle { PayUtils.alipay(this, it.ali_app!!) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .takeUntil(UiUtils.progress(this).toObservable<Null>())
                    .subscribe({
                        // Only a resultStatus of "9000" completes the order; any other status
                        // shows the memo returned with it.
                        if (it.resultStatus == "9000") {
                            onSuccess()
                        } else {
                            toast(it.memo)
                        }
                    }, ::onError)

            // Balance payment settles on the server in this single call, with no SDK step.
            3 -> Apis.api.createOrderBalance(UIM.uid, gids, address.address_id, payType, type, pgids)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .takeUntil(UiUtils.progress(this).toObservable<Null>())
                    .subscribe({
                        onSuccess()
                        // Posted after onSuccess so other screens refresh the user's balance.
                        RxBus.post(UserBalanceChangedEvent())
                    }, ::onError)
        }

    }

    /**
     * View holder built with Anko; its property setters are the only way the activity updates the
     * screen.
     */
    class MUI : AnkoComponent<OrderConfirmActivity> {
        /**
         * Set during createView; read by submit.
         */
        lateinit var cb: CheckBox
        var address: Address? = null
            set(value) {
                field = value
                // Every assignment, including null, is passed to the address block.
                addressBlock.data = value
            }
        var orderPreview: OrderPreview? = null
            @SuppressLint("SetTextI18n")
            set(value) {
                field = value
                goodsUI.data = value
                // Zero until a preview arrives, so the extras UI allows nothing before then.
                extraGoodsUI.max = value?.accessoriesMax ?: 0

                if (value != null) {
                    tvAmount.text = value.deposit_final
                    tvOldDeposit.text = "¥ ${value.deposit_deduct}"

                    // Rebuilt per preview so balance payment depends on is_balance: the fourth
                    // argument is true only when it equals 1. The order matches the position
                    // mapping in submit.
                    paymentSelectorUI.data = listOf(
                            PaymentMethod(2, R.mipmap.wallet_icon_paypal, "支付宝支付"),
                            PaymentMethod(1, R.mipmap.wallet_icon_wechatl, "微信支付"),
                            PaymentMethod(3, R.mipmap.wallet_icon_balance, "余额支付", value.is_balance == 1)
                    )
                }
            }


        private val addressBlock = OrderConfirmAddressBlock()
        /**
         * Assigned in createView; the setters above must not run before createView has run.
         */
        private lateinit var tvOldDeposit: TextView
        private lateinit var tvAmount: TextView

        val paymentSelectorUI = PaymentSelectorUI()
        val goodsUI = OrderConfirmGoodsUI()
        val extraGoodsUI = OrderConfirmExtraGoodsUI()

        /**
         * Builds the whole screen: a title bar, then a scrolling column with address, goods,
         * extras, notice, payment choice, deposit rows, agreement and the confirm button.
         */
        override fun createView(ui: AnkoContext<OrderConfirmActivity>): View {
            return with(ui) {
                verticalLayout {
                    backgroundColor = Color.WHITE

                    relativeLayout {
                        backgroundColor = Color.WHITE
                        textView("确认订单") {
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            textSize = 18f
                            textColor = c33
                        }.lparams {
                            centerInParent()
                        }
                        imageView {
                            backgroundResource = R.drawable.bg_ripple_icon
                            padding = 8.dp
                            onClick {
                                owner.finish()
                            }
                            setImageResource(R.drawable.ic_arrow_back_black_24dp)
                        }.lparams {
                            centerVertically()
                        }
                        // Elevation exists only from API 21, so older devices get a flat title
                        // bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            elevation = 1.6f.dpf
                        }
                    }.lparams(width = matchParent, height = 48.dp)

                    scrollView {
                        verticalLayout {
                            // createDelegate lets each sub-component add its views into the
                            // current vertical layout.
                            addressBlock.createView(AnkoContext.createDelegate(this)).lparams(width = matchParent, height = wrapContent)
                            view { backgroundColor = 242.gray.opaque }.lparams(width = matchParent, height = 8.dp)

                            goodsUI.createView(AnkoContext.createDelegate(this))
                            // orderPreview is normally still null here; the setter fills the goods
                            // later.
                            goodsUI.data = orderPreview

                            view { backgroundColor = 242.gray.opaque }.lparams(width = matchParent, height = 8.dp)

                            extraGoodsUI.createView(AnkoContext.createDelegate(this))
                            // Matches the zero max the orderPreview setter uses without a preview.
                            extraGoodsUI.max = 0
                            // MUI is a nested class, so it can read the activity's private pgids
                            // through owner.
                            extraGoodsUI.data = ui.owner.pgids
                            space().lparams(width = 0, height = 8.dp, weight = 0f)

                            textView("租赁须知：") {
                                textSize = 13f
                                textColor = c33
                                horizontalPadding = horizontalPaddingCommon
                                verticalPadding = 8.dp
                            }.lparams()

                            textView("包包并非全新商品，经过保养、维修、五金零部件更换等过程可能会使包包的颜色、皮质、光泽发生变化，但不影响功能和使用，如您介意请谨慎下单～") {
                                textSize = 12f
                                textColor = c66
                                horizontalPadding = horizontalPaddingCommon
                                verticalPadding = 8.dp
                            }.lparams()
                            space().lparams(width = 0, height = 8.dp, weight = 0f)
                            view { backgroundColor = 242.gray.opaque }.lparams(width = matchParent, height = 8.dp)


                            textView("请选择支付方式：") {
                                textSize = 14f
                                textColor = c33
                                horizontalPadding = horizontalPaddingCommon
                                verticalPadding = 24.dp
                            }.lparams(width = matchParent, height = wrapContent)
                            paymentSelectorUI.createView(AnkoContext.createDelegate(this))
                            // Initial list with balance payment off; the orderPreview setter
                            // replaces it once the preview is known.
                            paymentSelectorUI.data = listOf(
                                    PaymentMethod(2, R.mipmap.wallet_icon_paypal, "支付宝支付"),
                                    PaymentMethod(1, R.mipmap.wallet_icon_wechatl, "微信支付"),
                                    PaymentMethod(3, R.mipmap.wallet_icon_balance, "余额支付", false)
                            )

                            // Deposit row; a tap opens a dialog explaining the deposit, and
                            // tvOldDeposit shows deposit_deduct once the preview arrives.
                            linearLayout {
                                gravity = Gravity.CENTER_VERTICAL
                                backgroundResource = R.drawable.bg_ripple_fff
                                orientation = LinearLayout.HORIZONTAL
                                horizontalPadding = horizontalPaddingCommon + 8.dp
                                verticalPadding = 8.dp

                                imageView {
                                    setImageResource(R.mipmap.wallet_icon_deposit)
                                }.lparams(width = 24.dp, height = 24.dp)

                                textView("当前可用押金") {
                                    verticalPadding = 4.dp
                                    horizontalPadding = 8.dp
                                    textColor = c66
                                }.lparams {
                                    verticalMargin = 2.dp
                                    horizontalMargin = 8.dp
                                }

                                // A weight-1 space pushes the amount to the right edge.
                                space().lparams(width = 0, height = 0, weight = 1f)

                                tvOldDeposit = textView {
                                    verticalPadding = 4.dp
                                    horizontalPadding = 8.dp
                                    textColor = c66
                                }.lparams {
                                    verticalMargin = 2.dp
                                }

                                setOnClickListener { v ->
                                    v.context.alert("包包租赁须缴纳押金已保障用户权益，若产生逾期等情况将从押金中扣除相应金额", "使用押金").show()
                                }
                                layoutParams = FlexboxLayout.LayoutParams(matchParent, wrapContent)
                            }
                            space().lparams(width = 0, height = 8.dp, weight = 0f)
                            // Deposit total row; its question-mark label opens a dialog about how
                            // the deposit is refunded.
                            linearLayout {
                                gravity = Gravity.CENTER_VERTICAL
                                textView {
                                    textSize = 12f
                                    textColor = c33
                                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_question_mark_gray, 0)
                                    horizontalPadding = horizontalPaddingCommon
                                    onClick { _ ->
                                        ui.alert("押金会在包包归还后如有押金退余下可用押金会退换到余额中~可与租金一并支付也可以一分钟为单位单独充值到余额哦~押金余额下次可以继续使用喔~", "纯押金费用") {
                                            yesButton { }
                                        }.show()
                                    }
                                    text = "押金支付（可退）"
                                }.lparams(width = wrapContent, height = wrapContent).also {
                                    tvAmount = it
                                }
                                space().lparams(width = 0, height = 0, weight = 1f)
                                textView {
                                    textSize = 14f
                                    textColor = colorAccent
                                    horizontalPadding = horizontalPaddingCommon
                                }.lparams(width = wrapContent, height = wrapContent).also {
                                    tvAmount = it
                                }
                            }


                            space().lparams(width = 0, height = 8.dp, weight = 0f)
                            linearLayout {
                                horizontalPadding = horizontalPaddingCommon
                                gravity = Gravity.CENTER_VERTICAL
                                checkBox {
                                    // Starts checked, so submit proceeds unless the user unticks
                                    // it.
                                    isChecked = true
                                    textSize = 12f
                                    text = "我已阅读并同意"
                                }.also {
                                    cb = it
                                }

                                textView("用户使用规则") {
                                    textSize = 12f
                                    textColor = colorAccent
                                    setOnClickListener { }
                                }
                            }
                            space().lparams(width = 0, height = 12.dp, weight = 0f)
                            textView {
                                text = "确认"
                                textSize = 16f
                                textColor = Color.WHITE
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // All checks and payment handling happen in submit.
                                onClick {
                                    owner.submit()
                                }
                                backgroundResource = R.drawable.bg_btn_accent_selector
                            }.lparams(width = matchParent) {
                                gravity = Gravity.CENTER_HORIZONTAL
                                verticalMargin = 12.dp
                                horizontalMargin = 12.dp
                            }
                        }
                    }
                }
            }
        }

    }
}
