/*
 * A title with a list of content strings; both default to empty, and neither can be null.
 */
package cn.garbefen.mall.model

data class GoodsExtraDetail (
        val title: String = "",
        val content: List<String> = emptyList()
)
