/*
 * Parcelable pair of nullable DESC and ASC integers; either may be absent, defaulting to null.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class GoodsSortValue(
    val DESC: Int? = null,
    val ASC: Int? = null
) : Parcelable
