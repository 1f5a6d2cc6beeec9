/*
 * Binds one finished-order row to its views and runs the action its button offers. Setting data
 * picks the image scaling and loads the goods picture, then fills brand, name and daily rent. It
 * also maps the order's state code to a button label. onBtnClicked dispatches on the same code, so
 * labels and actions stay paired. Payment and delivery reminders are Rx chains that do network
 * work on the io thread and report back on the main thread. Each chain is cut short once the
 * progress observable from UiUtils emits.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.View
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.PaymentResp
import cn.garbefen.mall.model.exception.ServerException
import cn.garbefen.mall.model.payment.PayResult
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.ui.activity.CommentActivity
import cn.garbefen.mall.ui.activity.ExpressInfoActivity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderDetailActivity
import cn.garbefen.mall.ui.activity.ReturnActivity
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.getJsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 历史订单单个列表项UI
 */
class FinishedOrderItemUI(
        private val activity: BaseActivity,
        private val inCommentList: Boolean = false
) : AbsOrderItemUI<OrderListItem>() {
    /**
     * Binding happens only in the setter; assigning null skips it, so the views keep whatever they
     * showed before.
     */
    override var data: OrderListItem? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            value?.let {
                // Rows with no gid have their image centered inside the view; rows with a gid are
                // cropped to fill it.
                img.hierarchy.setActualImageScaleType(
                        if (it.gid == null) ScalingUtils.ScaleType.CENTER_INSIDE
                        else ScalingUtils.ScaleType.CENTER_CROP
                )
                val url = it.goods_image
                val lp = img.layoutParams
                // Resize to the view's known size when possible, otherwise load the plain uri
                if (lp != null && lp.width > 0 && url != null) {
                    // Without a fixed height, the height comes from the layout width over the
                    // aspect ratio (width over height), e.g. ratio 1.5 and width 300 gives 200.
                    val height = if (lp.height > 0) lp.height else (lp.width / img.aspectRatio).toInt()
                    img.setImageUrlWith(url, lp.width, height)
                } else {
                    img.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(img.controller)
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build()
                }

                tvBrand.text = it.brand_name
                tvName.text = it.goods_name

                tvPrice.text = "${it.goods_rent} 元 / 天"

                // Codes 2 to 7 each get a label, and any other code gives null, which hides the
                // button below.
                val text = when (it.order_state_array.state) {
                    2 -> "立即付款"
                    3 -> "提醒发货"
                    4 -> "立即归还"
                    5 -> "立即评价"
                    6 -> "查看物流"
                    7 -> "立即租用"
                    else -> null
                }
                btn.text = text
                // INVISIBLE rather than GONE keeps the button's space, so row layout is the same
                // whether or not an action exists.
                btn.visibility = if (it.gid != null && text != null) View.VISIBLE else View.INVISIBLE
            }
        }

    override fun onBtnClicked() {
        if (inCommentList) {
            // The return exits onBtnClicked, so in a comment list every row opens the comment
            // screen regardless of its state.
            data?.let { CommentActivity.start(it); return }
        }
        data?.let {
            when (it.order_state_array.state) {
                2 -> payOrder(it)
                3 -> notifyOrder(it)
                4 -> ReturnActivity.start(it.order_id)
                5 -> CommentActivity.start(it)
                6 -> ExpressInfoActivity.start(it, 1)
                // Re-renting needs a gid to open the goods page; without one nothing happens,
                // matching the hidden button.
                7 -> it.gid?.let { GoodsDetailActivity.start(it) }
                else -> {}
            }
        }
    }

    private fun notifyOrder(order: OrderListItem) {
        // The server reply is unpacked on the io thread. The chain is bound to the activity's
        // lifecycle, so it stops with the screen.
        Apis.api.noticeOrder(order.order_id)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .takeUntil(UiUtils.progress(activity).toObservable<Null>())
                .subscribe({ toast("操作成功") }, ::onError)
    }

    /**
     * A reply with wx_app passes through as the PaymentResp itself; otherwise ali_app is paid
     * through PayUtils.alipay inside the chain. With neither, a ServerException goes to onError.
     * The subscriber below therefore branches on the emitted type.
     */
    private fun payOrder(order: OrderListItem) = Apis.api.payOrder(UIM.uid, order.order_id)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .flatMapSingle {
                when {
                    it.wx_app != null -> Single.just(it)
                    it.ali_app != null -> PayUtils.alipay(activity, it.ali_app)
                    else -> Single.error(ServerException("支付失败"))
                }
            }.doOnNext { L.w("doOnNext, $it") }
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(UiUtils.progress(activity).toObservable<Null>())
            .subscribe({
                L.w("pay finish")
                L.w(getJsonLog(it))
                when (it) {
                    is PayResult -> {
                        // Status "9000" shows the success toast; any other status shows the memo
                        // from the result.
                        if (it.resultStatus == "9000") {
                            toast("支付成功")
                        } else {
                            toast(it.memo)
                        }
                    }
                    is PaymentResp -> {
                        if (it.wx_app != null) {
                            // WeChat payment is only started here, after the chain finishes, by
                            // sending a request built from wx_app through the WeChat SDK.
                            val wxapi = WXAPIFactory.createWXAPI(activity, it.wx_app.appid)
                            PayUtils.lastPaymentFrom = 1
                            wxapi.sendReq(it.wx_app.toReq())
                        }
                    }
                }
            }, ::onError)

    override fun onClicked() {
        if (!UIM.checkUser()) return
        // Nothing opens if the user check fails, or if the order id is null, zero or negative.
        data?.order_id?.takeIf { it > 0 }?.let { OrderDetailActivity.start(it) }
    }

}
