/*
 * Supplies four untitled pages. Positions 0 to 3 get new HomeHomeNewFragment, ClassFragment,
 * CartFragment and MeFragment instances.
 */
package cn.garbefen.mall.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import cn.garbefen.mall.ui.fragment.CartFragment
import cn.garbefen.mall.ui.fragment.ClassFragment
import cn.garbefen.mall.ui.fragment.HomeHomeFragment
import cn.garbefen.mall.ui.fragment.HomeHomeNewFragment
import cn.garbefen.mall.ui.fragment.MeFragment

class MainPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {
    /**
     * A count of 4 keeps the pager from asking for any other position, so the else branch is not
     * reached through it.
     */
    override fun getCount(): Int = 4

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> HomeHomeNewFragment.newInstance()
        1 -> ClassFragment.newInstance()
        2 -> CartFragment.newInstance()
        3 -> MeFragment.newInstance()
        else -> HomeHomeFragment.newInstance()
    }

}
