/*
 * Pairs a numeric order state with its text value, made Parcelable by @Parcelize.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class OrderState(
    val state:Int? = 0,
    val state_value:String? = ""
):Parcelable
