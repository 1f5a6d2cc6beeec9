/*
 * Points record for a member and item; every field has a default, so it can be built without
 * arguments.
 */
package cn.garbefen.mall.model

data class Integral(
    val integral_id: Int=0,
    val member_id: Int=0,
    val type: Int=0,
    val item_id: Int=0,
    val points:Int=0,
    val op_type:Int=0,
    val take_time:Long=0,
    val create_date:String="",
    val update_date:String=""
)
