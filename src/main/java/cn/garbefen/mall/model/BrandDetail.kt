/*
 * Describes one brand; brand_id and brand_name cannot be null, while the other fields accept null
 * and default to 0 or empty text.
 */
package cn.garbefen.mall.model

data class BrandDetail(val brand_id: Int = 0,
                       val brand_name: String = "",
                       val brand_initial: String? = "",
                       val brand_class: String? = "",
                       val brand_pic: String? = "",
                       val brand_banner: String? = "",
                       val show_type: Int? = 0,
                       val brand_story: String? = ""
)
