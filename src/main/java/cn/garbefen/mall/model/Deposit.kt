/*
 * Holds one rental order's deposit record as an immutable data class, keeping money amounts as
 * strings, rental start and end as Date values and status codes as integers.
 */
package cn.garbefen.mall.model

import java.util.Date

/**
 * Only rent_sdate and rent_edate lack defaults, so every construction must pass both dates, while
 * each other field falls back to an empty string or zero.
 */
data class Deposit(val order_sn: String = "",
                   val deposit_amount: String = "", // 押金
                   val deposit_deduct: String = "", // 可抵扣金额
                   val service_fee: String = "", // 服务费
                   val rent_sdate: Date, // 租用开始日期
                   val rent_edate: Date, // 租用结束日期
                   val compensation_fee: String = "", // 违约赔偿金额
                   val compensation_status: Int = 0,
                   val deposit_status: Int = 0,
                   val surplus_amount: String = "", // 剩余金额
                   val status: Int = 0,
                   val goods_name: String = "", // 商品名称
                   val img: String = "", // 商品图片
                   val goods_rent: String = "", // 月租金
                   val used_day: Int = 0, // 已使用天数
                   val can_back_deposit: String = "", // 可退押金
                   val back_desc: String = "")// 退押金说明
