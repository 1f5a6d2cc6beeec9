package cn.garbefen.mall.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import cn.garbefen.mall.R
import cn.garbefen.mall.ui.fragment.IntroFragment

class IntroPagerAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm) {


    companion object {
        val imgs = arrayOf(R.raw.intro_mi_1
                , R.raw.intro_mi_2
                , R.raw.intro_mi_3
                , R.raw.intro_mi_4
        )
    }

    /**
     * position indexes imgs directly, so getCount must not exceed imgs.size, 4. position also goes
     * to the fragment.
     */
    override fun getItem(position: Int): Fragment = IntroFragment.new(imgs[position], position)

    override fun getCount(): Int = 4
}
