/*
 * Groups three brand advert lists of AdvCommon, each empty by default.
 */
package cn.garbefen.mall.model

data class BrandAdv(val app_brand_list: List<AdvCommon> = emptyList(),
                    val app_brand_newest: List<AdvCommon> = emptyList(),
                    val app_brand_top: List<AdvCommon> = emptyList())
