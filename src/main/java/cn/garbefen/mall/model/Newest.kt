/*
 * Pairs a day with a description; Parcelize generates the Parcelable code, so lint's
 * missing-CREATOR warning is suppressed.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
/**
 * Newest Class
 * 最新流水对象
 */
data class Newest(val day: Int, val desc: String):Parcelable
