/*
 * Parcelable value for one goods entry on a topic page; every field has a default, so partial data
 * still constructs.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

//用于专题页面的商品展示
@SuppressLint("ParcelCreator")
@Parcelize
data class TopicGoods(
        val gid: Int? = 0,//商品id
        val goods_rent: String = "",
        val goods_marketprice: String? = "",
        val goods_name: String? = "",
        val brand_name: String? = "",
        val goods_image: String? = "",
        val is_overseas: Int = 0 // 0国内，1海外
):Parcelable{
    /**
     * Only code 1 counts as overseas; any other value, including 0, gives false.
     */
    val isOverseas get() = is_overseas == 1
}
