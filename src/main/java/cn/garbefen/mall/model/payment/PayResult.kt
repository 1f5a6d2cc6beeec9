package cn.garbefen.mall.model.payment

/**
 * The result map of an Alipay payment: "9000" in resultStatus means paid, memo is the cashier's
 * message.
 */
class PayResult(map: Map<String, String>) {
    val resultStatus: String = map["resultStatus"] ?: ""
    val memo: String = map["memo"] ?: ""
}
