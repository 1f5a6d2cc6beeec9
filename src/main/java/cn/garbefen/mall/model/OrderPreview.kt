/*
 * Immutable preview data for an order, where amounts are kept as strings and most fields are
 * nullable with defaults.
 */
package cn.garbefen.mall.model

/**
 * Only accessoriesMax is non-nullable, and express_desc defaults to a fixed text.
 */
data class OrderPreview(
    val gid: Int? = 0,
    val goods_name: String? = "",
    val goods_image: String? = "",
    val goods_rent: String? = "",
    val goodsData: List<OrderPreviewGoodsItem>? = null,
    val goods_fee: String? = null,
    val goods_deposit: String? = null,
    val deposit_deduct: String? = null,
    val deposit_final: String? = null,
    val depositRule: MutableList<DepositRuleData>? = null,
    val goods_marketprice: String? = null,
    val express_desc: String? = "往返包邮",
    val is_balance: Int? = 0,
    val accessoriesMax: Int = 0,
)
