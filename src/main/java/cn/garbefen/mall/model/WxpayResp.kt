/*
 * Holds the WeChat Pay order parameters read from JSON by Gson, where the JSON key "package" fills
 * packageValue, and turns them into an OpenSDK PayReq ready to send.
 */
package cn.garbefen.mall.model

import com.google.gson.annotations.SerializedName
import com.tencent.mm.opensdk.modelpay.PayReq

data class WxpayResp(
        val appid: String? = "",
        private val partnerid: String? = "",
        private val prepayid: String? = "",
        @SerializedName("package")
        private val packageValue: String? = "",
        private val noncestr: String? = "",
        private val timestamp: String? = "",
        private val sign: String? = ""
) {
    /**
     * Copies each field unchanged into the request, so a null value stays null.
     */
    fun toReq(): PayReq {
        val req = PayReq()
        req.appId = appid
        req.prepayId = prepayid
        req.partnerId = partnerid
        req.nonceStr = noncestr
        req.packageValue = packageValue
        req.timeStamp = timestamp
        req.sign = sign
        return req
    }
}
