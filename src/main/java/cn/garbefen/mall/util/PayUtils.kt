/*
 * Wraps the Alipay SDK's payV2 call in an RxJava Single that logs the raw result map and the
 * parsed PayResult, and keeps a HawkDelegate-backed record of the last payment entry point.
 */
package cn.garbefen.mall.util

import android.app.Activity

import cn.garbefen.mall.model.payment.PayResult
import cn.garbefen.mall.util.ext.getJsonLog

import com.alipay.sdk.app.PayTask

import io.reactivex.Single

object PayUtils {

    /**
     * 记录上次订单支付入口
     */
    var lastPaymentFrom: Int? by HawkDelegate<Int?>()

    /**
     * Nothing runs until subscription, and payV2 runs on the subscribing thread; any exception,
     * including one from building PayResult, reaches the subscriber through onError.
     */
    fun alipay(activity: Activity, param: String): Single<PayResult> = Single.create {
        try {
            // The true argument asks the SDK to show its loading indicator.
            val map = PayTask(activity).payV2(param, true)
            L.w(map.getJsonLog())
            val result = PayResult(map)
            L.w(result.getJsonLog())
            it.onSuccess(result)
        } catch (e: Exception) {
            it.onError(e)
        }
    }
}
