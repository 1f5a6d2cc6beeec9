/*
 * Checks the app's start from the splash screen: the intro on a first run, going straight to the
 * main screen afterwards, the version dialog, and the back key during the splash wait. Each test
 * launches the splash screen, follows `next` through the screens the app starts, and reads dialogs
 * through Robolectric's shadows. The version tests change `server.store`'s `version` object before
 * launching. The timing test swaps RxJava's computation scheduler and resets it in `finally`.
 */
package cn.garbefen.mall

import android.support.v4.view.ViewPager
import cn.garbefen.mall.ui.activity.IntroActivity
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.ui.activity.SplashActivity
import cn.garbefen.mall.util.UiUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {

    @Test
    fun firstRunShowsTheIntroThenTheMainScreenAndLaterRunsGoStraightThere() {
        launch<SplashActivity>()
        val intro = next<IntroActivity>()
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)
        // Page 3 is where the intro waits for the tap that leads on to the main screen.
        pager.currentItem = 3
        settle(300)
        val page = (intro.supportFragmentManager.fragments.first { it.arguments?.getInt("position") == 3 }).view!!
        (page as android.view.ViewGroup).getChildAt(0).performClick()
        val main = next<MainActivity>()
        assertTrue(intro.isFinishing)
        assertEquals(listOf("首页", "分类", "专柜", "我的"), texts(main.findViewById<android.view.View>(R.id.bottomBar)))

        // The intro was already seen in this run, so a second splash goes straight to the main
        // screen.
        val splash = launch<SplashActivity>()
        next<MainActivity>()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aNewerVersionAsksFirstAndAForcedOneStopsTheStart() {
        val version = server.store.getAsJsonObject("version")
        // A version number above the app's own makes the splash show the update dialog before
        // anything else.
        version.addProperty("version_no", "9.0.0")
        launch<SplashActivity>()
        assertTrue(settle { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("发现新版本", dialog.titleView.text.toString())
        assertEquals("修复了一些问题", dialog.contentView!!.text.toString())
        // Declining an optional update lets the start go on to the intro.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        next<IntroActivity>()

        // With `is_update` set to 1 the update is forced, so declining finishes the splash and
        // starts nothing.
        version.addProperty("is_update", 1)
        val splash = launch<SplashActivity>()
        // Waits until a new dialog has replaced the one from the first launch.
        assertTrue(settle { (ShadowDialog.getLatestDialog() as MaterialDialog) != dialog })
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        settle(1500)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun theStoreOpensByTheMarketLinkFromTheAppsContext() {
        UiUtils.openApplicationMarket()
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=cn.garbefen.mall", store.dataString)
    }

    @Test
    fun backOnTheSplashStopsTheStart() {
        val clock = TestScheduler()   // the splash's one-second wait passes only when told
        // The splash's wait runs on the computation scheduler, so routing it to `clock` holds the
        // wait until `advanceTimeBy`.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val splash = launch<SplashActivity>()
            splash.onBackPressed()
            settle(500)
            // Two seconds passes the one-second wait. Because back was pressed first, nothing may
            // be started.
            clock.advanceTimeBy(2, TimeUnit.SECONDS)
            settle(500)
            assertTrue(splash.isFinishing)
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        } finally {
            // Puts the real schedulers back for later tests.
            RxJavaPlugins.reset()
        }
    }
}
