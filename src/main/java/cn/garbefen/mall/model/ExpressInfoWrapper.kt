package cn.garbefen.mall.model

/**
 * 职责：最外层的物流接口返回
 */
data class ExpressInfoWrapper(
    val goods_image: String? = "",
    val express_status: Int? = 0,
    val express_name: String? = "",
    val express_status_name: String? = "",
    val logistic_code: String? = "",
    val express_info: ExpressInfo? = ExpressInfo()
)
