package cn.garbefen.mall.model

/**
 * 职责：物流信息接口返回的data数据
 */
data class ExpressCommon(
    val recive: ExpressWrapper?,
    val send: ExpressWrapper?
) {
}
