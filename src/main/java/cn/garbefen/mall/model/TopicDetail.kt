/*
 * Groups three lists of TopicGoods, each empty by default, into one @Parcelize record so the whole
 * topic can be passed between Android components.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class TopicDetail(val tupianzuhe: List<TopicGoods> = listOf(),
                       val dapei: List<TopicGoods> = listOf(),
                       val tuijianshangpin: List<TopicGoods> = listOf())
    : Parcelable
