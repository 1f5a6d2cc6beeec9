/*
 * Holds a card's code, image and name, and is Parcelable so it can travel in Android Intents or
 * Bundles.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class CardModel(val cart_code: Int = 0, val cart_img: String = "", val cart_name: String = "") : Parcelable
