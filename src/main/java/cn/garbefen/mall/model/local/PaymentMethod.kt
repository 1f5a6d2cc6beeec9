/*
 * Describes one payment option to choose from; enabled defaults to true.
 */
package cn.garbefen.mall.model.local

data class PaymentMethod(val type: Int, val icon: Int, val name: String, val enabled: Boolean = true)
