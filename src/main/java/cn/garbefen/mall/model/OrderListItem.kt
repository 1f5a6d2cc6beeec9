/*
 * Holds one order line's fields as a Parcelable value that can be passed through a Bundle or
 * Intent. Every parameter has a default, so an absent value becomes 0, an empty string, null, or
 * an OrderState of -1 with "unknown".
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class OrderListItem(
    val rec_id: Int? = 0, //记录订单中商品的唯一值
    val order_id: Int = 0,
    val gid: Int? = 0,
    val rent_day: Int? = 0,
    val add_time: Long = 0,
    val payment_time: Long = 0,
    val goods_name: String? = "",
    val goods_fee: String? = "",
    val rent_fee: String? = "",
    val rent_limit_desc: String? = null,
    val goods_image:String? = "",
    val goods_rent: String? = "",
    val goods_deposit: String? = "",
    val express_desc: String? = "",
    val deposit_final: String? = "",
    val goods_marketprice: String? = "",
    val goods_yongjin: String? = "",
    val goods_num: Int? = 0,
    val goods_pay_price: String? = "",
    val brand_name: String? = "",
    val order_sn: String = "",
    val rent_edate: String? = "",
    val goodsData: List<OrderPreviewGoodsItem>? = null,
    val order_state_array: OrderState = OrderState(-1, "unknown"),
    val reciver_info: Address? = null
):Parcelable
