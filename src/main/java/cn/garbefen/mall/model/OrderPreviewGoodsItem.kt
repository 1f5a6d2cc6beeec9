/*
 * One goods item of an order preview, for which @Parcelize generates the Parcelable
 * implementation.
 */
package cn.garbefen.mall.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderPreviewGoodsItem(
    val gid: Int? = 0,
    val goods_name: String? = "",
    val goods_image: String? = "",
    val goods_rent: String? = "",
):Parcelable
