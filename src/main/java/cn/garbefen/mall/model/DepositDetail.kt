package cn.garbefen.mall.model

/**
 * 押金总金额
 */
data class DepositDetail(val can_deduct_deposit_sum: String? = "",
                         val final_amount_sum: String? = "",
                         val final_amount_deposit_sum: String? = "",
                         val compensation_fee_sum: String? = "")
