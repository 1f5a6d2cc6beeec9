/*
 * Pairs a main text with an optional GoodsExtraDetail, which defaults to null.
 */
package cn.garbefen.mall.model

data class GoodsExtra(
        val main: String = "",
        val detail: GoodsExtraDetail? = null
)
