/*
 * Parcelable wrapper holding a single Advs value under the advs property.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class HomeAdvs(
    val advs: Advs
) : Parcelable
