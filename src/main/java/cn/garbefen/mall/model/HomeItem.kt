/*
 * Holds one home entry's fields as an immutable value that Android can write to and read from a
 * Parcel.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so lint's missing-CREATOR warning is suppressed here.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class HomeItem(
    val gid: Int,
    val goods_name: String,
    val brand_name: String,
    val goods_marketprice: String,
    val goods_rent: String,
    val is_overseas: Int,
    val img: String,
    val avatarList: List<String>,
    val zan: String
) : Parcelable
