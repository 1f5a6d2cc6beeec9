/*
 * Extra goods entry for a preview, where gid is required and held as a String.
 */
package cn.garbefen.mall.model

data class OrderPreviewExtraGoodsItem(
    val gid: String,
    val goods_name: String? = "",
    val goods_image: String? = "",
    val goods_desc: String? = "",
)
