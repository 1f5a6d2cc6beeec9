/*
 * Exercises the Me tab, settings, footprints, the user's comments, the FAQ, the in-app browser and
 * its JavaScript bridge, the home scanner, and screens that nothing links to, all under
 * Robolectric against the base's test server. Helpers wait for started intents, tap by text by
 * climbing to the nearest view with a click listener, answer the latest MaterialDialog, and open
 * MainActivity on a chosen bottom tab. Most checks read the intent the app asked to start rather
 * than opening the activity. So each check must consume its own intent before the next tap, or a
 * later check reads a stale one.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import cn.garbefen.mall.conf.URL_会员卡展示
import cn.garbefen.mall.model.AddExtraGoodsEvent
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.model.local.HistoryItem
import cn.garbefen.mall.ui.activity.*
import cn.garbefen.mall.ui.adapter.HistoryAdapter
import cn.garbefen.mall.ui.fragment.*
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.YM
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonParser
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.roughike.bottombar.BottomBar
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

class MeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The next intent the app asked to start, without opening it. */
    private fun started(ms: Long = 3000): Intent? {
        // Polls for up to ms. The callback keeps the popped intent, because popping consumes it.
        // Returns null if none arrives, which tests use to assert that nothing started.
        var intent: Intent? = null
        settle(ms) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    /**
     * Reduces the started component to its simple class name, or null when nothing started.
     */
    private fun startedClass() = started()?.component?.shortClassName?.substringAfterLast('.')

    /** Taps the clickable view that holds [text] (rows hold their label in a child). */
    private fun tap(root: View, text: String) {
        // Fails with the visible texts if the text is missing. Otherwise it climbs parents until
        // one has a click listener. Precondition: such an ancestor exists, or the climb reaches a
        // parent that is not a View and the cast throws.
        var v: View = find(root, text) ?: throw AssertionError("no $text in ${texts(root)}")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        settle(300)
    }

    private fun confirm(yes: Boolean = true) {
        // Waits up to 300 ms for a dialog to show, then clicks POSITIVE when yes is true and
        // NEGATIVE otherwise. The cast requires the latest dialog to be a MaterialDialog.
        settle(300) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(if (yes) DialogAction.POSITIVE else DialogAction.NEGATIVE).performClick()
        settle(300)
    }

    /**
     * Selects the bottom tab by index on a fresh MainActivity. The tests use 0 for the home tab
     * and 3 for the Me tab.
     */
    private fun main(tab: Int): MainActivity = open<MainActivity>(Intent(app, MainActivity::class.java)).also {
        it.findViewById<BottomBar>(R.id.bottomBar).selectTabAtPosition(tab)
        settle(500)
    }

    /**
     * MeFragment's view, which must exist once main(3) has settled.
     */
    private fun meView(main: MainActivity) = main.supportFragmentManager.fragments.first { it is MeFragment }.view!!

    @Test
    fun meHeaderFollowsTheUserAndEveryRowOpensItsScreen() {
        UIM.certificationState = null // a guest as the app first starts (the base logs out without it)
        val me = meView(main(3))
        assertTrue(texts(me).containsAll(listOf("登录 / 注册", "去认证")))
        // For a guest, each of these rows must start LoginActivity instead of its own screen.
        for (row in listOf("实名认证", "我的地址", "我的足迹", "闲置出售", "我的订单")) {
            tap(me, row)
            assertEquals(row, "LoginActivity", startedClass())
        }

        logIn()
        settle(1000) { "小租" in texts(me) }
        assertTrue(texts(me).containsAll(listOf("小租", "认证成功")))
        // linkedMapOf keeps insertion order, so rows are tapped in turn and each intent is
        // consumed before the next tap.
        val rows = linkedMapOf("我的订单" to "OrdersActivity", "积分商城" to "PointActivity", "我的钱包" to "WalletActivity",
                "实名认证" to "CertStateActivity", "免押申请" to "RequireFreeActivity", "我的评价" to "MyCommentsActivity",
                "我的地址" to "AddressesActivity", "我的足迹" to "HistoryActivity")
        for ((row, screen) in rows) {
            tap(me, row)
            assertEquals(row, screen, startedClass())
        }
        tap(me, "我的收藏")
        // The 我的收藏 row restarts MainActivity with extra i set to 2, rather than starting a screen
        // of its own.
        started()!!.let { assertEquals(MainActivity::class.java.name, it.component!!.className); assertEquals(2, it.getIntExtra("i", -1)) }
        // These rows start a page carrying a url extra. The card row uses URL_会员卡展示, and the other
        // two use fixed shop URLs.
        for ((row, url) in listOf("我的卡包" to URL_会员卡展示, "闲置出售" to "http://wap.mall.example/h5/cm/purchaseInfo",
                "常见问题" to "http://wap.shop.example/h5/cm/agreement")) {
            tap(me, row)
            assertEquals(row, url, started()!!.getStringExtra("url"))
        }
        tap(me, "我的包箱")
        settle(500)
        // The box chooser is a child fragment of MeFragment tagged sel. Choosing 全明星包箱 in it
        // starts LargePackageActivity.
        val dialog = (me.context as FragmentActivity).supportFragmentManager.fragments.first { it is MeFragment }
                .childFragmentManager.findFragmentByTag("sel")!!
        tap(dialog.view!!, "全明星包箱")
        assertEquals("LargePackageActivity", startedClass())

        // The service icon is found by its resource id. Declining the confirm must start nothing
        // within 300 ms. Accepting starts an ACTION_DIAL intent with a tel: URI.
        val cs = me.icon(R.mipmap.ic_me_cs)
        cs.performClick()
        confirm(false)
        assertNull(started(300))
        cs.performClick()
        confirm()
        started()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:4000000000", it.dataString) }
    }

    /**
     * Returns the first descendant of type T among views(this), and throws if there is none.
     */
    private inline fun <reified T : View> View.first(): T = views(this).filterIsInstance<T>().first()

    /**
     * Finds an ImageView whose drawable Robolectric records as created from res, so icons without
     * text can be found.
     */
    private fun View.icon(res: Int) = views(this).first { it is ImageView && it.drawable?.let { d -> shadowOf(d).createdFromResId } == res }

    @Test
    fun settingsOpenPagesClearTheCacheCheckTheVersionAndLogOut() {
        logIn()
        val main = main(3)
        val me = meView(main)
        me.icon(R.mipmap.ic_me_settings).performClick()
        val settings = next<SettingsActivity>()
        val root = settings.window.decorView
        tap(root, "优选商城简介")
        assertEquals("http://wap.mall.example/h5/cm/info", started()!!.getStringExtra("url"))
        tap(root, "使用规则")
        assertEquals("http://wap.mall.example/h5/cm/useRule", started()!!.getStringExtra("url"))
        tap(root, "清理缓存")
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
        // While the server's version matches the app, the check toasts 已是最新版本. Raising version_no
        // to 1.0.1 makes the next check show the server's notes in a dialog, and confirming it
        // opens the apk link with ACTION_VIEW.
        tap(root, "检查更新")
        settle { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())

        server.store.getAsJsonObject("version").addProperty("version_no", "1.0.1")
        tap(root, "检查更新")
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("修复了一些问题", (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())
        confirm()
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://wap.shop.example/app.apk", it.dataString) }

        // Logging out finishes settings, and the Me view still open behind it returns to the guest
        // header.
        tap(root, "退出登录")
        assertTrue(settings.isFinishing)
        assertFalse(UIM.isLoggedIn())
        settle(1000) { "登录 / 注册" in texts(me) }
        assertTrue(texts(me).containsAll(listOf("登录 / 注册", "去认证")))
    }

    @Test
    fun footprintsAreGroupedByDay() {
        logIn()
        val visits = server.store.getAsJsonArray("history")
        // Moves the first visit 86400 seconds earlier and adds a visit to gid 101 at that same
        // time. Those two then share one day group, while 103 stays in the other.
        val twoDaysAgo = visits[0].asJsonObject.apply { addProperty("browsetime", get("browsetime").asLong - 86400) }.get("browsetime").asLong
        visits.add(JsonParser.parseString("{member_id: 1, gid: 101, browsetime: $twoDaysAgo}"))
        tap(meView(main(3)), "我的足迹")
        val history = next<HistoryActivity>()
        settle { "鳄鱼纹手提包" in texts(history) }
        // Reads every position through getItem and drops the positions where it throws. The
        // expected layout is header, one visit, header, two visits.
        val rows = (history.window.decorView.first<RecyclerView>().adapter as HistoryAdapter).let { a -> (0 until a.itemCount).mapNotNull { runCatching { a.getItem(it) }.getOrNull() } }
        assertEquals(listOf(true, false, true, false, false), rows.map { it.isHeader() })
        assertEquals(listOf(103), rows.subList(1, 2).map { it.gid })
        // Only the set of gids is checked within that day, not their order.
        assertEquals(setOf(105, 101), rows.subList(3, 5).map { it.gid }.toSet())
        assertTrue(texts(history).containsAll(listOf("鳄鱼纹手提包", "帆布双肩包")))
    }

    @Test
    fun footprintGridSpansCountAnAddedHeader() {
        val visit = HistoryItem(101, 1_700_000_000)
        val adapter = HistoryAdapter(app, listOf(HistoryItem(-1, visit.browsetime), visit))
        adapter.addHeader(object : RecyclerArrayAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup) = View(parent.context)
            override fun onBindView(headerView: View) {}
        })
        // With span count 4, the added header and the gid -1 row each span the full width and the
        // visit takes one cell. So the lookup must shift positions by the added header.
        assertEquals(listOf(4, 4, 1), (0..2).map { adapter.obtainGridSpanSizeLookUp(4).getSpanSize(it) })
    }

    @Test
    fun myCommentsListTheUsersCommentsAndCloseForAGuest() {
        val me = meView(main(3))
        tap(me, "我的评价")
        // For a guest, MyCommentsActivity finishes itself at once.
        val guest = next<MyCommentsActivity>()
        assertTrue(guest.isFinishing)

        // This account is not certified, so 实名认证 starts UploadIDCardActivity instead of
        // CertStateActivity.
        logIn("13900000000")
        settle(1000) { "阿衣" in texts(me) }
        assertTrue("去认证" in texts(me))
        tap(me, "实名认证")
        assertEquals("UploadIDCardActivity", startedClass())
        tap(me, "我的评价")
        val comments = next<MyCommentsActivity>()
        settle { "海外款很好看。" in texts(comments) }
        assertTrue(texts(comments).containsAll(listOf("质感不错，下次还租。", "海外款很好看。")))
    }

    @Test
    fun faqRowsOpenTheirPages() {
        FAQActivity.start()
        val faq = next<FAQActivity>()
        tap(faq.window.decorView, "租包规则")
        assertEquals("http://wap.shop.example/h5/cm/ques/1", started()!!.getStringExtra("url"))
        tap(faq.window.decorView, "了解保养")
        assertEquals("http://wap.shop.example/h5/cm/ques/7", started()!!.getStringExtra("url"))
    }

    /** Calls the page's `ym` bridge as the WebView does: on a thread of its own. */
    private fun BrowserActivity.js(call: YM.() -> Unit) {
        // Takes the object the browser registered under ym, and joins the thread so the call has
        // run before the wait.
        val ym = shadowOf(window.decorView.first<WebView>()).getJavascriptInterface("ym") as YM
        thread { ym.call() }.join()
        settle(300)
    }

    @Test
    fun theBrowserBridgeDoesWhatThePageAsks() {
        BrowserActivity.start("http://wap.shop.example/h5/cm/info")
        val browser = next<BrowserActivity>()
        // As a guest, toOrderConfirm starts LoginActivity. After logging in, it starts
        // OrderConfirmActivity.
        browser.js { toOrderConfirm(101) }
        assertEquals("LoginActivity", startedClass())
        browser.js { toLogin() }
        assertEquals("LoginActivity", startedClass())
        logIn()
        browser.js { toGoods(101) }
        assertEquals("GoodsDetailActivity", startedClass())
        browser.js { toBrand(1) }
        assertEquals("BrandDetailActivity", startedClass())
        browser.js { toOrderConfirm(101) }
        assertEquals("OrderConfirmActivity", startedClass())
        browser.js { buyVipCard() }
        assertEquals("BuyVip1Activity", startedClass())
        // accessories posts an AddExtraGoodsEvent through RxBus, read back here from RxBus.map by
        // class name. Its item takes the third and fourth arguments in swapped order.
        browser.js { accessories("7", "丝巾", "真丝", "http://img/x.png") }
        assertEquals(OrderPreviewExtraGoodsItem("7", "丝巾", "http://img/x.png", "真丝"), (RxBus.map[AddExtraGoodsEvent::class.java.name] as AddExtraGoodsEvent).pg)
        browser.js { share("http://wap.shop.example/a", "标题", "描述", "http://img/x.png") }
        // Sharing is unavailable under test and says so in a toast.
        assertEquals("分享不可用：未分享", ShadowToast.getTextOfLatestToast())
        // payWithAlipay answers by loading a javascript: URL that calls ymw.alipayResult with 6001
        // among its arguments. The browser stays open until close().
        browser.js { payWithAlipay("biz=1") }
        val web = browser.window.decorView.first<WebView>()
        settle { shadowOf(web).lastLoadedUrl.startsWith("javascript:") }
        assertTrue(shadowOf(web).lastLoadedUrl.matches(Regex("(?s)javascript:ymw.alipayResult\\(.*\"6001\".*\\)")))
        assertFalse(browser.isFinishing)
        browser.js { close() }
        assertTrue(browser.isFinishing)
    }

    @Suppress("DEPRECATION")
    @Test
    fun theBrowserOffersItsBridgeOnlyToTheShopsOwnPages() {
        BrowserActivity.start("http://wap.shop.example/h5/cm/info")
        val web = next<BrowserActivity>().window.decorView.first<WebView>()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://other.example/a")
        assertNull(shadowOf(web).getJavascriptInterface("ym"))
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://wap.mall.example/h5/cm/accessories")
        assertTrue(shadowOf(web).getJavascriptInterface("ym") is YM)
        BrowserActivity.start("http://other.example/a")
        assertNull(shadowOf(next<BrowserActivity>().window.decorView.first<WebView>()).getJavascriptInterface("ym"))
    }

    @Test
    fun theHomeScannerOpensShopLinksInTheBrowserAndOnlyLogsOtherText() {
        val main = main(0)
        val toolbar = main.supportFragmentManager.fragments.first { it is HomeHomeNewFragment }.view!!.first<Toolbar>()
        // Only a URL on the shop's host opens the browser. Plain text, and a link that only
        // mentions the host in its query, start nothing.
        for ((text, url) in listOf("http://wap.shop.example/h5/x" to "http://wap.shop.example/h5/x", "hello" to null,
                "http://other.example?from=wap.shop.example/" to null)) {
            toolbar.menu.performIdentifierAction(R.id.action_qrcode, 0)
            // The scanner is requested with code 0. The plain start intent recorded alongside it
            // is popped, so started() sees only what follows the result.
            val req = shadowOf(main).nextStartedActivityForResult
            assertEquals(0, req.requestCode)
            shadowOf(app).nextStartedActivity
            val scanner = open<ScannerActivity>(req.intent)
            scanner.window.decorView.first<EditText>().setText(text)
            tap(scanner.window.decorView, "确定")
            assertTrue(scanner.isFinishing)
            // Hands the scanner's result code and intent to main as its activity result.
            shadowOf(main).receiveResult(req.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
            assertEquals(url, started(500)?.getStringExtra("url"))
        }
    }

    /** Adds [f] over the content of [host] as a page or dialog of the app would be. */
    private fun show(host: FragmentActivity, f: Fragment): View {
        // A DialogFragment is shown through the manager. Any other fragment is added over
        // android.R.id.content with commitNow, so its view exists. The 1500 ms wait lets its
        // requests finish.
        if (f is DialogFragment) f.show(host.supportFragmentManager, null)
        else host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        settle(1500)
        return f.view!!
    }

    @Test
    fun screensNothingLinksToOpenWithTheirData() {
        // SplashActivity fills Realm with Area rows, which the area selectors below need.
        launch<SplashActivity>()
        settle { Realm.getDefaultInstance().where(Area::class.java).count() > 0 }
        logIn()
        fun shows(v: View, vararg words: String) = assertTrue(texts(v).toString(), words.all { w -> texts(v).any { w in it } })
        for ((start, words) in listOf<Pair<() -> Unit, Array<String>>>({ TopicDetailActivity.start(1) } to arrayOf("皮革托特包", "迷你链条小方包"),
                { BonusActivity.start() } to arrayOf("当前可用积分"), { InvitingActivity.start() } to arrayOf("分享给好友"),
                { BalanceWithdrawActivity.start() } to arrayOf("申请提现"))) {
            // Clearing the started activities makes the activity read next the one this start call
            // made.
            shadowOf(app).clearNextStartedActivities()
            start()
            shows(next<Activity>().window.decorView, *words)
        }
        // RegisterActivity must stay open when opened directly.
        assertFalse(open<RegisterActivity>(Intent(app, RegisterActivity::class.java)).isFinishing)
        val host = open<MainActivity>(Intent(app, MainActivity::class.java))
        for ((f, words) in listOf(HomeFragment.newInstance() to arrayOf("首页", "专题", "海外优选", "旅行季"),
                Category1Fragment.newInstance() to arrayOf("通勤", "经典链条手提包", "羊皮单肩包"), Category2Fragment.newInstance() to arrayOf("全部品牌"),
                DiscoverFragment.newInstance() to arrayOf("333"), HomeBrandsFragment.newInstance() to arrayOf("brands"),
                AreaSelectorDialogFragment.newInstance() to arrayOf("确定"), AreaSelectorDialogFragmentBak.newInstance() to arrayOf("浙江省", "广东省", "杭州市", "西湖区"))) {
            shows(show(host, f), *words)
        }
        val bak = show(host, MeFragmentBak.newInstance())
        shows(bak, "小租")
        shadowOf(app).clearNextStartedActivities()
        // Each order cell starts a screen with extra i equal to its position plus one, giving 1 to
        // 5.
        listOf("待付款", "待发货", "待签收", "待归还", "待评价").forEachIndexed { i, cell ->
            tap(bak, cell)
            assertEquals(cell, i + 1, started()!!.getIntExtra("i", -1))
        }
        // No toast may have been shown at any point in this test, so a request that fails with a
        // toast fails the test.
        assertEquals("no request failed", 0, ShadowToast.shownToastCount())
    }
}
