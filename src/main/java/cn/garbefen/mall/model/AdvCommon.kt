/*
 * Parcelable ad entry: a picture, an optional adv_pic_url, and a type defaulting to 1.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class AdvCommon(
    val adv_pic: String,
    val type: Int = 1,
    val adv_pic_url: String?
) : Parcelable
