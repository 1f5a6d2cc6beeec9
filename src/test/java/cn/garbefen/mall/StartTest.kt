package cn.garbefen.mall

import android.support.v4.view.ViewPager
import cn.garbefen.mall.ui.activity.IntroActivity
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun firstRunShowsTheIntroThenTheMainScreenAndLaterRunsGoStraightThere() {
        launch<SplashActivity>()
        val intro = next<IntroActivity>()
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 3
        settle(300)
        val page = (intro.supportFragmentManager.fragments.first { it.arguments?.getInt("position") == 3 }).view!!
        (page as android.view.ViewGroup).getChildAt(0).performClick()
        val main = next<MainActivity>()
        assertTrue(intro.isFinishing)
        assertEquals(listOf("首页", "分类", "专柜", "我的"), texts(main.findViewById<android.view.View>(R.id.bottomBar)))

        val splash = launch<SplashActivity>()
        next<MainActivity>()
        assertTrue(splash.isFinishing)
    }
}
