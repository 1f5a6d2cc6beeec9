/*
 * Integer codes, zero to four, telling the payment flows apart.
 */
package cn.garbefen.mall.model.local

/***** PAYMENT TYPE *****/
const val PAYMENT_ORDER_CREATE = 0
const val PAYMENT_ORDER_LIST = 1
const val PAYMENT_RECHARGE = 2
const val PAYMENT_WEB = 3
const val PAYMENT_VIP_CARD = 4
