/*
 * Parcelable group of price ranges, categories and sort options, each list defaulting to empty, so
 * it can be built with no arguments.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so the lint check for a hand-written CREATOR is
 * suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class OutCategory(val priceRange: List<PriceRange> = listOf(),
                       val category: List<Category> = listOf(),
                       val goodsSort: List<GoodsSort> = listOf()) : Parcelable
