/*
 * Creates one OrdersFragment per entry of titles and passes the page position to newInstance.
 * getCount follows titles.size, so adding a title adds a page.
 */
package cn.garbefen.mall.ui.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import cn.garbefen.mall.ui.fragment.OrdersFragment

class OrderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
     * for a position it has no fragment for.
     */
    override fun getItem(position: Int): OrdersFragment {
        return OrdersFragment.newInstance(position)
    }

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): String = titles[position]

    companion object {
        private val titles = listOf("全部", "待付款", "待发货", "待签收", "待归还", "待评价")
    }
}
