/*
 * Keeps the dot indicator row in mui.llIn in step with the goods image pager. On each page
 * selection it rebuilds one dot per image and marks the dot at the selected position, matching the
 * first row that BannerStartRunnable draws. The scroll callbacks are left empty.
 */
package cn.garbefen.mall.ui.activity

import android.support.v4.view.ViewPager
import android.widget.LinearLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.wrapContent

class PageChangeListener(
    private val ankoContext: AnkoContext<GoodsDetailActivity>, private val mui: GoodsDetailActivity.MUI
) : ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {

        mui.llIn?.let {

            it.removeAllViews()
            mui.data?.imgs?.size?.let { count ->
                for (i in 0 until count) {
                    it.imageView {

                        val layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent) //设置布局样式
                        layoutParams.margin = 2.dp //设置上下左右边距
                        this.layoutParams = layoutParams
                        // For example, with 3 images and position 1, dots 0 and 2 are unselected
                        // and dot 1 is selected.
                        imageResource = if(i==position) R.mipmap.ic_dot_selected else R.mipmap.ic_dot_unselected //设置图片源
                    }
                }
            }
        }
    }


}
