/*
 * Groups ad entries by slot, with one nullable list of AdvCommon per slot, so that the whole set
 * can be passed between Android components as a single Parcelable.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize supplies the CREATOR, so lint's missing-CREATOR warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Advs(
    /**
     *
     * app_banner	  顶部广告
     * app_brand_recommend   品牌推荐
     * app_footer      底部广告
     * app_brand_overseas  推荐品牌
     * app_new_goods       每日上新
     * app_free_rent       免租专区
     *
     */
    val app_banner: List<AdvCommon>?,
    val app_brand_recommend: List<AdvCommon>?,
    val app_footer: List<AdvCommon>?,
    val app_brand_overseas: List<AdvCommon>?,
    val app_new_goods: List<AdvCommon>?,
    val app_free_rent: List<AdvCommon>?

) : Parcelable
