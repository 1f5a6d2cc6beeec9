/*
 * Holds withdrawal request parameters; only member_id may be null, and all other fields must be
 * supplied.
 */
package cn.garbefen.mall.model

data class WithdrawParam(
    val member_id: Int?,
    val money: String,
    val cart_code: Int,
    val bank_no: String,
    val bank_user: String,
    val bank_mobile: String

)
