/*
 * Describes a brand by id, name and picture string, which default to 0 and empty.
 */
package cn.garbefen.mall.model

data class GoodsBrand(val brand_id: Int = 0,
                      val brand_name: String = "",
                      val brand_pic: String = "")
