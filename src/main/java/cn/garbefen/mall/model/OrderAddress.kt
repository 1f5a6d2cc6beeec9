/*
 * Holds one delivery address as nullable fields with non-null defaults, and implements Parcelable
 * so it can travel in Android Bundles and Intents.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class OrderAddress(
    val address_id: Int? = 0,
    val member_id: Int? = 0,
    val true_name: String? = "",
    val area_id: Int? = 0,
    val city_id: Int? = 0,
    val province_id: Int? = 0,
    val area_info: String? = "",
    val address: String? = "",
    val tel_phone: String? = "",
    val mob_phone: String? = "",
    val is_default: String? = ""
) : Parcelable
