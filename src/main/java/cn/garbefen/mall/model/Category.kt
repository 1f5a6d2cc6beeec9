/*
 * Carries a category id and name as a Parcelable built by @Parcelize.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class Category(val gc_id: Int,
                    val gc_name: String) : Parcelable
