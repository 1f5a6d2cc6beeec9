/*
 * Goods tag of id, name and picture; fields nullable but default non-null.
 */
package cn.garbefen.mall.model

data class GoodsTag(
    val tag_id: Int? = 0,
    val tag_name: String? = "",
    val tag_pic: String? = ""
)
