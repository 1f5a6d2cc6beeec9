package cn.garbefen.mall.model

/**
 * Description:商品详情
 */
data class GoodsDetail(
    //商品详情
    val detail: GoodsDetailDetail = GoodsDetailDetail(),
    //租金计算 list detail
    val rentCalculate: GoodsExtra? = null,
    //退还规则 list detail
    val sendBack: GoodsExtra? = null,
    //购买按钮 list detail
    val buyBtn: BuyButton? = null,
    //商品图片 list detail
    val imgs: List<Img> = listOf(),
    //租客印象 list detail
    val commendList: List<Comment> = listOf(),
    //推荐 list detail
    val recommend: List<GoodsCommon> = listOf()
)
