/*
 * Binds one order list entry to a row view and turns clicks on it into order actions. Assigning
 * data fills the image, goods text and action button, and the button label comes from the order's
 * state code or from the inCommentList flag. Both click handlers read whatever data was last
 * assigned, so nothing happens until an item is set. Payment and shipping-reminder requests run on
 * the io scheduler and deliver on the main thread. They are tied to the fragment's lifecycle and
 * to its progress indicator, while the activity hosts the Alipay and WeChat calls.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.PaymentResp
import cn.garbefen.mall.model.RefreshOrdersEvent
import cn.garbefen.mall.model.exception.ServerException
import cn.garbefen.mall.model.payment.PayResult
import cn.garbefen.mall.ui.activity.CommentActivity
import cn.garbefen.mall.ui.activity.ExpressInfoActivity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderDetailActivity
import cn.garbefen.mall.ui.activity.ReturnActivity
import cn.garbefen.mall.ui.fragment.BaseFragment
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.RxBus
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
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The fragment scopes request lifetimes and the progress indicator, the activity is handed to the
 * payment SDKs, and inCommentList forces the comment label and action for every state.
 */
class OrderItemUI(private val fragment: BaseFragment,
                  private val activity: Activity,
                  private val inCommentList: Boolean = false) : AbsOrderItemUI<OrderListItem>() {

    /**
     * Assigning null only clears the field: the views keep showing the previous item.
     */
    @SuppressLint("SetTextI18n")
    override var data: OrderListItem? = null
        set(value) {
            field = value

            if (value != null) {
                // 图片
                img.hierarchy.actualImageScaleType = if (value.gid == null) ScalingUtils.ScaleType.CENTER_INSIDE
                else ScalingUtils.ScaleType.CENTER_CROP
                val imgUrl = value.goods_image
                val lp = img.layoutParams
                // Sized loading needs a positive layout width and a non-null URL; otherwise a
                // plain controller is built that reuses the old one and may get a null URI.
                if (lp != null && lp.width > 0 && imgUrl != null) {
                    // A non-positive layout height falls back to the layout width over
                    // aspectRatio (width over height); width 300 and ratio 1.5 give 200.
                    val h = if (lp.height > 0) lp.height else (lp.width / img.aspectRatio).toInt()
                    img.setImageUrlWith(imgUrl, lp.width, h)
                } else {
                    img.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(img.controller)
                        .setUri(imgUrl)
                        .setAutoPlayAnimations(true)
                        .build()
                }

                // 商品信息
                tvBrand.text = value.brand_name
                tvName.text = value.goods_name
                tvAlert.visibility = if (value.rent_limit_desc != null) View.VISIBLE else View.GONE
                tvAlert.text = value.rent_limit_desc
                // A null or blank rent gives no price text, while "12" gives "12 元 / 天".
                tvPrice.text = value.goods_rent.let {
                    if (it.isNullOrBlank()) null else "${value.goods_rent} 元 / 天"
                }

                // 按钮
                var btnText: CharSequence? = when (value.order_state_array.state) {
                    2 -> "立即付款"
                    3 -> "提醒发货"
                    4 -> "立即归还"
                    5 -> "立即评价"
                    6 -> "查看物流"
                    7 -> "立即租用"
                    else -> null
                }
                // This override applies whatever the state is, including states with no label of
                // their own.
                if (inCommentList) {
                    btnText = "立即评价"
                }
                btn.text = btnText
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used for
                // tvAlert. The button shows only for a positive gid and a non-null label.
                if (value.gid != null && value.gid > 0 && btnText != null) {
                    btn.visibility = View.VISIBLE
                } else {
                    btn.visibility = View.INVISIBLE
                }
            }
        }

    override fun onBtnClicked() {
        if (inCommentList) {
            // The return leaves onBtnClicked, so in the comment list the state dispatch below
            // never runs.
            data?.let { CommentActivity.start(it); return }
        }

        data?.let { item ->
            when (item.order_state_array.state) {
                2 -> payOrder(item)
                3 -> notifyOrder(item)
                4 -> ReturnActivity.start(item.order_id)
                5 -> CommentActivity.start(item)
                6 -> ExpressInfoActivity.start(item, 1)
                // A null gid makes state 7 do nothing, though the button is hidden in that case
                // anyway.
                7 -> item.gid?.let { GoodsDetailActivity.start(it) }
                else -> {
                }
            }
        }
    }

    private fun notifyOrder(order: OrderListItem) {
        // unpack runs on the io thread. The chain stops when the fragment's lifecycle ends or when
        // the progress observable emits, and the returned Disposable is dropped.
        Apis.api.noticeOrder(order.order_id)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(fragment)
            .takeUntil(UiUtils.progress(fragment).toObservable<Null>())
            .subscribe({ toast("操作成功") }, ::onError)
    }

    private fun payOrder(order: OrderListItem): Disposable {
        return Apis.api.payOrder(UIM.uid, order.order_id)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .flatMapSingle { it ->
                when {
                    it.wx_app != null -> Single.just(it)
                    it.ali_app != null -> PayUtils.alipay(activity, it.ali_app)
                    else -> Single.error(ServerException("支付失败"))
                }
            }
            .doOnNext { L.w("doOnNext, $it") }
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(fragment, FragmentEvent.DESTROY_VIEW)
            .takeUntil(UiUtils.progress(fragment).toObservable<Null>())
            .subscribe({
                L.w("pay finish")
                L.w(it.getJsonLog())
                if (it is PayResult) {
                    // Only the status string "9000" gives the success toast and posts
                    // RefreshOrdersEvent; any other status shows the result's memo.
                    if (it.resultStatus == "9000") {
                        toast("支付成功")
                        RxBus.post(RefreshOrdersEvent())
                    }
                    else toast(it.memo)
                } else if (it is PaymentResp) {
                    if (it.wx_app != null) {
                        // The WeChat API is created with the appid from the response,
                        // lastPaymentFrom is set to 1, and only then is the request from toReq
                        // sent.
                        val wxApi = WXAPIFactory.createWXAPI(activity, it.wx_app.appid)
                        PayUtils.lastPaymentFrom = 1
                        wxApi.sendReq(it.wx_app.toReq())
                    }
                }
            }, ::onError)
    }

    override fun onClicked() {
        // Opening detail requires a positive order_id, so a null or zero id is ignored.
        if (!UIM.checkUser()) return
        data?.let { item -> if (item.order_id != null && item.order_id > 0) OrderDetailActivity.start(item.order_id) }
    }
}
