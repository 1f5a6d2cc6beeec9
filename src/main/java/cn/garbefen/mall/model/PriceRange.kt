package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * The suppression covers the CREATOR that lint misses. desc defaults to "" but may be null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class PriceRange(val price_type: Int = 0, val desc: String? = "", val name: String = "") : Parcelable
