package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

//专题列表 商品部分
@SuppressLint("ParcelCreator")
@Parcelize
data class TopicListItem(
        val topic_id: Int? = 0,//主题ID
        val topic_desc: String? = "", //描述
        val topic_tag: String? = "", //标签
        val topic_special_desc: String? = "",
        val topic_view: String? = "",
        val topic_img: String? = "" //说明: 角标URL
):Parcelable
