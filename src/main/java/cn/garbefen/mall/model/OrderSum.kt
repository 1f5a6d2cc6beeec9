/*
 * Holds an order count alongside a total price kept as a string.
 */
package cn.garbefen.mall.model

data class OrderSum(val count: Int, val sum_price: String)
