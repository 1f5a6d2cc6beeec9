/*
 * Click listener that forwards a tap on any view to onAdvClick with its banner.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.model.TopBanner
import cn.garbefen.mall.util.onAdvClick

class BannerClickListener(private val item: TopBanner) : View.OnClickListener {
    override fun onClick(v: View) {
        onAdvClick(item)
    }

}
