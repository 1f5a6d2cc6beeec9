/*
 * Holds one brand's id, name, square picture and initial, each defaulting to zero or empty.
 */
package cn.garbefen.mall.model

data class BrandItem( //品牌
        val brand_id: Int = 0,                     //品牌id
        val brand_name: String = "",               //品牌名称
        val brand_pic_square: String = "",         //品牌图片
        val brand_initial: String = ""             //品牌首字母
)
