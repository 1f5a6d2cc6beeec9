/*
 * Holds one cart entry; every field is nullable and defaults to zero or an empty string.
 */
package cn.garbefen.mall.model

data class CartItem(val gid: Int? = 0,
                    val goods_name: String? = "",
                    val goods_rent: String? = "",
                    val brand_name: String? = "",
                    val img: String? = "",
                    val cart_id: Int? = 0)
