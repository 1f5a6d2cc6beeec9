/*
 * Carries optional product search filters; getCategories turns the comma-separated category ids in
 * gc_id into integers.
 */
package cn.garbefen.mall.model

/**
 * 商品搜索参数
 */
data class SearchParam(
    val page: Int? = null,
    val count: Int? = null,
    val member_id: Int? = null,
    val price_type:Int? = null,
    val sort_type_value:Int? = null,
    val day:Int? = null,
    val gc_id: String? = null,  //分类id
    val scene_tag_id:Int? = null,
    val season_tag_id:Int? = null,
    val brand_id:Int? = null,
    val rent_min: Int? = null, //最低租金
    val rent_max: Int? = null, //最高租金
    val goods_name: String? = null,
    val tryList:Int?=null, //是否可以试穿
    val is_overseas:Int? = null,
    val result_type:Int?= null
){

    /**
     * Splits gc_id on commas, so "3,7" gives [3, 7]; null gives null, and any non-numeric piece
     * throws NumberFormatException.
     */
    fun getCategories():List<Int>? {
        return gc_id?.split(",")?.map{
            Integer.parseInt(it)
        }
    }
}
