/*
 * Immutable record of one goods item's detail: ids, names, price strings, flags and nested rule
 * data.
 */
package cn.garbefen.mall.model

/**
 * Every property has a default, so no-argument construction works; prices stay strings, and rules
 * starts empty rather than null.
 */
data class GoodsDetailDetail(
	val gid: Int = 0,
	val cart_id: Int = 0,
	val goods_name: String? = "",
	val goods_image: String? = "",
	val goods_jingle: String? = "",
	val brand_id: Int? = 0,
	val goods_marketprice: String? = "",
	val goods_rent: String? = "",
	val goods_deposit: String? = "",
	val color_id: Int? = 0,
	val transport_id: Int? = 0,
	val goods_freight: String? = "",
	val brand_name: String? = "",
	val arrivalDay: Int? = 0,
	val is_overseas: Int = 0,
	val isTryGoods: Int = 0,
	val isMergeGoods: Int = 0,
	val integral: Int = 0,
	val tryRentStartDay: String? = null,
	val rentDayLimit: RentDayLimit? = null,
	val rules: List<Rule> = emptyList(),
	val goods_deposit_desc: String? = null
)
