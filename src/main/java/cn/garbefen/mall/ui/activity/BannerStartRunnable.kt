/*
 * Loads the goods image URLs into the banner, starts it, and rebuilds the dot row in mui.llIn with
 * the first dot selected. PageChangeListener later redraws the same row as pages change. Nothing
 * happens while mui.data is null.
 */
package cn.garbefen.mall.ui.activity

import android.widget.LinearLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.wrapContent

internal class BannerStartRunnable(private val ankoContext: AnkoContext<GoodsDetailActivity>, private val mui: GoodsDetailActivity.MUI) :
    Runnable {

    override fun run() {

        mui.data?.let { data ->

            mui.bannerView.setDataList(data.imgs.map { it.goods_image })
            mui.bannerView.start()

            mui.llIn?.let {

                // Cleared first so that running again replaces the dots rather than appending a
                // second set.
                it.removeAllViews()
                // One dot per image, read from mui.data again, so an empty imgs list leaves the
                // row empty.
                mui.data?.imgs?.size?.let { count ->
                    for (i in 0 until count) {
                        it.imageView {

                            val layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent) //设置布局样式
                            layoutParams.margin = 2.dp //设置上下左右边距
                            this.layoutParams = layoutParams
                            imageResource = if(i==0) R.mipmap.ic_dot_selected else R.mipmap.ic_dot_unselected //设置图片源
                        }
                    }
                }

            }
        }
    }


}
