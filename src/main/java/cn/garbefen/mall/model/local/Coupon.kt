/*
 * Maps a coupon's type and state to one of six images.
 */
package cn.garbefen.mall.model.local

import cn.garbefen.mall.R

data class Coupon (private val type: Int, private val state: Int) {
    /**
     * Type 0 picks the r images and any other type the y images; state 0 gives image 1, state 1
     * gives image 2, any other state gives image 3.
     */
    fun getImgRes(): Int = when (type) {
        0 -> when(state) {
            0 -> R.mipmap.img_coupon_r_1
            1 -> R.mipmap.img_coupon_r_2
            else -> R.mipmap.img_coupon_r_3
        }
        else -> when(state) {
            0 -> R.mipmap.img_coupon_y_1
            1 -> R.mipmap.img_coupon_y_2
            else -> R.mipmap.img_coupon_y_3
        }
    }
}
