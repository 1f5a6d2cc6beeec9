/*
 * Backs a three-page pager. getItem makes a new ClassAllGoodsFragment, ClassTryGoodsFragment or
 * ClassBrandsFragment for positions 0 to 2, and getPageTitle reads titles by the same index.
 */
package cn.garbefen.mall.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import cn.garbefen.mall.ui.fragment.ClassAllGoodsFragment
import cn.garbefen.mall.ui.fragment.ClassTryGoodsFragment
import cn.garbefen.mall.ui.fragment.ClassBrandsFragment

class ClassPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {
    /**
     * Positions outside 0 to 2 fall back to ClassAllGoodsFragment, though getCount of 3 keeps them from
     * arising.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> ClassAllGoodsFragment.newInstance()
        1 -> ClassTryGoodsFragment.newInstance()
        2 -> ClassBrandsFragment.newInstance()
        else -> ClassAllGoodsFragment.newInstance()
    }

    /**
     * titles must match the getItem branches in order and length, and an index past 2 throws.
     */
    override fun getPageTitle(position: Int) = titles[position]

    override fun getCount(): Int = 3

    companion object {
        val titles = listOf("全部商品", "定制专区", "品牌")
    }
}
