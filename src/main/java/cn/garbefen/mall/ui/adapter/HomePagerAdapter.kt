/*
 * Backs a three-page pager. Positions 0, 1 and 2 get new HomeHomeFragment, HomeTopicsFragment and
 * HomeAboardFragment instances, and any other position falls back to HomeHomeFragment.
 */
package cn.garbefen.mall.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import cn.garbefen.mall.ui.fragment.HomeAboardFragment
import cn.garbefen.mall.ui.fragment.HomeHomeFragment
import cn.garbefen.mall.ui.fragment.HomeTopicsFragment

class HomePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> HomeHomeFragment.newInstance()
        1 -> HomeTopicsFragment.newInstance()
        2 -> HomeAboardFragment.newInstance()
        else -> HomeHomeFragment.newInstance()
    }

    /**
     * Titles come from the companion list at the same index, so any position past 2 throws.
     */
    override fun getPageTitle(position: Int) = titles[position]

    override fun getCount(): Int = 3

    companion object {
        val titles = listOf("首页", "专题", "海外优选")
    }
}
