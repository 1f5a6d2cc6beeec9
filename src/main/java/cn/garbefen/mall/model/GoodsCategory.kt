/*
 * Bundles four required lists into one Parcelable value: Category entries, two CategoryTag lists
 * for scene and season, and Newest entries.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint warning is suppressed; each element type must
 * itself be parcelable.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class GoodsCategory(val category: List<Category>,
                         val scene: List<CategoryTag>,
                         val season: List<CategoryTag>,
                         val newest: List<Newest>) : Parcelable
