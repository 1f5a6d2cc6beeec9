package cn.garbefen.mall.model

/**
 * Both payment fields are nullable and default to null, so either may be absent.
 */
data class PaymentResp(val ali_app: String? = null, val wx_app: WxpayResp? = null)
