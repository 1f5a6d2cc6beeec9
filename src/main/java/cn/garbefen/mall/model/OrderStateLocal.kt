/*
 * Order state code paired with a display title, description and integer image value.
 */
package cn.garbefen.mall.model

data class OrderStateLocal(val state: Int, val title: String, val desc: String, val img: Int)
