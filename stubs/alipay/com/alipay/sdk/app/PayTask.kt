// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing service that cannot be had here, so it never pays.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    /** Answers at once, unpaid: resultStatus 6001 (the payment was not made) with a memo that says why. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            mapOf("resultStatus" to "6001", "result" to "", "memo" to "未支付：此版本不接入支付宝")
}
