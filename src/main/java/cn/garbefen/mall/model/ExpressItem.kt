package cn.garbefen.mall.model

import java.util.Date

/**
 * 职责：物流接口单项数据
 */
data class ExpressItem(
    val AcceptStation: String? = "",
    val AcceptTime: Date? = Date(),
    val first: Boolean = false,
    val last: Boolean = false
) {
}
