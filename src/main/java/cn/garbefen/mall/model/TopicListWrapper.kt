/*
 * Bundles topic entries into three lists by page area, with no defaults, as one Parcelable value.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class TopicListWrapper(
    val app_top: List<TopicListItem>,   //焦点区
    val app_middle: List<TopicListItem>, //第一通栏
    val app_bottom: List<TopicListItem>  //下通栏
):Parcelable
