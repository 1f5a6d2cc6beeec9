package cn.garbefen.mall.model

/**
 * 商品信息总的列表
 * */
data class GoodsCommon(
        val gid: Int? = 0,//商品id
        val goods_name: String? = "",//商品名称
        val goods_rent: String? = "",//本期租金
        val brand_name: String? = "",//品牌名称
        val img: String? = "",//商品图片
        val goods_purchase: String? = "",////原价
        val goods_deposit: String? = "",//押金
        val goods_marketprice: String? = "",//市场价

        val is_overseas: Int? = 0,//是否为海外商品（0=否 1=是）
        val is_zero: Int? = 0,//零标记（0=否 1=是）

        val tag_goods: List<GoodsTag> = listOf()//商品标签
) {
    /**
     * Only 1 counts as overseas; null, 0 or any other value returns false.
     */
    fun isOverseas(): Boolean {
        return is_overseas == 1
    }
    /**
     * Only 1 sets the zero flag; null or other values return false.
     */
    fun isZero(): Boolean {
        return is_zero == 1
    }
}
