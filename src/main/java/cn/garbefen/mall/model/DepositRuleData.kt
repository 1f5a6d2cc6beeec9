package cn.garbefen.mall.model

/**
 * 职责：押金规则数据
 */
data class DepositRuleData(
    val title: String,
    val content: MutableList<String>
) {
}
