/*
 * Exposes native actions to page script running in BrowserActivity; each @JavascriptInterface
 * method can be called by name from JavaScript. Navigation methods start another screen and, when
 * close is true, also finish the browser; order and VIP purchase are gated on UIM.checkUser().
 * Payment outcomes and picked accessories go back through RxBus, as JavaScript source in
 * WebJavascriptEvent or as a sticky AddExtraGoodsEvent. @JvmOverloads generates overloads without
 * the trailing close flag, so script can omit it.
 */
package cn.garbefen.mall.util

import android.webkit.JavascriptInterface

import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.AddExtraGoodsEvent
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.model.WebJavascriptEvent
import cn.garbefen.mall.model.WxpayResp
import cn.garbefen.mall.ui.activity.BrandDetailActivity
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.ui.activity.BuyVip1Activity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.ext.getJsonLog
import cn.garbefen.mall.util.ext.toast

import com.github.salomonbrys.kotson.fromJson
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * [BrowserActivity]中调用Native的方法
 */
class YM(private val activity: BrowserActivity) {
    @JavascriptInterface
    fun close() = activity.finish()

    @JavascriptInterface
    @JvmOverloads
    fun toGoods(gid: Int, close: Boolean = false) {
        // Finishing happens after the start call, so the new screen is already requested when the
        // browser closes.
        GoodsDetailActivity.start(gid)
        if (close) activity.finish()
    }

    @JavascriptInterface
    @JvmOverloads
    fun toBrand(brandId: Int, close: Boolean = false) {
        BrandDetailActivity.start(brandId)
        if (close) activity.finish()
    }

    @JavascriptInterface
    @JvmOverloads
    fun toOrderConfirm(gid: Int, close: Boolean = false) {
        // The browser still finishes when close is true even if the user check fails and nothing
        // is started.
        if (UIM.checkUser()) OrderConfirmActivity.start(gid)
        if (close) activity.finish()
    }

    @JavascriptInterface
    @JvmOverloads
    fun toLogin(close: Boolean = false) {
        // The Boolean result is ignored; only the check's side effects matter here.
        UIM.checkUser()
        if (close) activity.finish()
    }

    @JavascriptInterface
    @JvmOverloads
    fun buyVipCard(close: Boolean = false) {
        if (UIM.checkUser()) BuyVip1Activity.start()
        if (close) activity.finish()
    }

    /**
     * Script receives -1 instead of null when no uid is present.
     */
    @JavascriptInterface
    fun getUid() = UIM.uid ?: -1

    /**
     * A missing token reaches script as an empty string.
     */
    @JavascriptInterface
    fun getToken() = UIM.token ?: ""

    @JavascriptInterface
    fun payWithAlipay(param: String) {
        // The payment stream is cut short once the progress observable emits; exactly one of the
        // two callbacks below is posted per result.
        PayUtils.alipay(activity, param).takeUntil(UiUtils.progress(activity))
                .subscribe { result, e ->
                    if (e != null) {
                        // the error text goes into the script as an escaped string literal
                        RxBus.post(WebJavascriptEvent("ymw.alipayError(${Apis.gson.toJson(e.toString())})"))
                    } else {
                        // The result is serialized to JSON and spliced in as the argument of
                        // ymw.alipayResult.
                        RxBus.post(WebJavascriptEvent("ymw.alipayResult(${result.getJsonLog()})"))
                    }
                }
    }

    @JavascriptInterface
    fun payWithWechat(param: String) {
        // param must be JSON matching WxpayResp; malformed input throws here before any request is
        // sent.
        val resp = Apis.gson.fromJson<WxpayResp>(param)
        L.e(resp.getJsonLog())
        val iwxapi = WXAPIFactory.createWXAPI(activity, resp.appid)
        // Recorded before sendReq so it is already set when the payment request leaves.
        PayUtils.lastPaymentFrom = 3
        iwxapi.sendReq(resp.toReq())
    }

    /**
     * @param url   URL of the shared page
     * @param title Slogan of the sharing
     * @param desc  Description of the sharing
     * @param img   Thumbnail URL of the sharing
     */
    @JavascriptInterface
    fun share(url: String, title: String, desc: String, img: String) {
        // The share panel offers only three WeChat targets: chat, moments and favorites.
        ShareAction(activity)
                .withMedia(UMWeb(url, title, desc, UMImage(activity, img)))
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .open()
    }

    @JavascriptInterface
    fun getClientype() = 1   // 1是安卓

    @JavascriptInterface
    @JvmOverloads
    fun accessories(id: String, name: String, desc: String, img: String, close: Boolean = false) {
        // Sticky posting lets a subscriber registered later still receive the item; note the
        // constructor takes img before desc.
        RxBus.postSticky(AddExtraGoodsEvent(OrderPreviewExtraGoodsItem(id, name, img, desc)))
        if (close) activity.finish()
    }

    @JavascriptInterface
    @JvmOverloads
    fun toast(string: String, close: Boolean = false) {
        // Bridge calls arrive off the main thread, so the toast is posted to the main handler.
        globalContext.handler.post { string.toast() }
        if (close) activity.finish()
    }
}
