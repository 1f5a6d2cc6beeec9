/*
 * Holds balance figures as nullable strings, plus a BalanceUsage list that defaults to empty.
 */
package cn.garbefen.mall.model

data class BalanceInfo(val balance: String? = "",
                       val freeze_predeposit: String? = "",
                       val can_withdraw: String? = "",
                       val used_balance: String? = "",
                       val in_withdraw_day: String? = "",
                       val balance_list:List<BalanceUsage> = emptyList()) {

    /**
     * Only the exact text "yes" gives true; null or any other value gives false.
     */
    val canWithdraw: Boolean
        get() = in_withdraw_day == "yes"
}
