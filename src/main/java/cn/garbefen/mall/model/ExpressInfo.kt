package cn.garbefen.mall.model

/**
 * 职责: express_info 实体
 */
data class ExpressInfo(
    val shoujian: ExpressList? = ExpressList(),
    val fajian: ExpressList? = ExpressList()
)
