/*
 * Carries a tag's id, name and picture string as a Parcelable, so it can be passed in Android
 * bundles.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CategoryTag(val tag_id: Int,
                       val tag_name: String,
                       val tag_pic: String) : Parcelable
