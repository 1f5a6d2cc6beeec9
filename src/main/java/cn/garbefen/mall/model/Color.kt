/*
 * Holds a value id and name, an sp_id and a color string, made Parcelable by @Parcelize.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Color(val sp_value_id: Int,
                 val sp_value_name: String,
                 val sp_id: Int,
                 val sp_value_color: String) : Parcelable
