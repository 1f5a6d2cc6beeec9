/*
 * Holds shipper code, logistic code and shipper name as nullable strings that default to empty,
 * and Parcelize makes the class Parcelable.
 */
package cn.garbefen.mall.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ExpressResponse(val shipperCode: String? = "",
                           val logisticCode: String? = "",
                           val shipperName: String? = "") : Parcelable
