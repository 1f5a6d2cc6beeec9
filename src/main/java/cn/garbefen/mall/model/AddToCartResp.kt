/*
 * Response model whose only content is the cart_id integer.
 */
package cn.garbefen.mall.model

data class AddToCartResp(val cart_id: Int)
