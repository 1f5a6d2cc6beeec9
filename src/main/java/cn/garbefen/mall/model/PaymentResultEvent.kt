package cn.garbefen.mall.model

/**
 * Event carrying one success flag; data class equality compares only that flag.
 */
data class PaymentResultEvent(val success: Boolean) : Event()
