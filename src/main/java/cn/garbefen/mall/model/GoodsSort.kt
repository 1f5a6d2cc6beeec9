/*
 * Parcelable sort option pairing a numeric type and display name with its direction values.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class GoodsSort(
    val sort_type: Int = 0,
    val sort_name: String = "",
    val sort_type_value: GoodsSortValue
) : Parcelable
