/*
 * Browses the shop screens against the stub server: the home page and banner, the class tab's
 * all-goods, custom-zone and brand pages, search, the free zone, and where each ad type leads. A
 * test usually changes the server's store first: it adds copies of goods to make several pages,
 * removes a home section, or stores a number in place of an array so that request fails. It then
 * opens a screen, waits with settle on a condition and reads the lists through rows and items.
 * Other tests build list rows alone or recreate and return screens, to check paging, spinners,
 * single searches and checked items.
 */
package cn.garbefen.mall

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.CategoryTag
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.TopicListItem
import cn.garbefen.mall.ui.activity.BrandDetailActivity
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.ui.activity.BuyVip1Activity
import cn.garbefen.mall.ui.activity.FreeActivity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.ImageViewerActivity
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.ui.activity.SearchActivity
import cn.garbefen.mall.ui.adapter.BrandsAdapter
import cn.garbefen.mall.ui.fragment.ClassAllGoodsFragment
import cn.garbefen.mall.ui.fragment.ClassTryGoodsFragment
import cn.garbefen.mall.ui.fragment.ClassBrandsFragment
import cn.garbefen.mall.ui.fragment.Category1Fragment
import cn.garbefen.mall.ui.fragment.Category2Fragment
import cn.garbefen.mall.ui.fragment.ClassFragment
import cn.garbefen.mall.ui.fragment.HomeHomeFragment
import cn.garbefen.mall.ui.fragment.HomeHomeNewFragment
import cn.garbefen.mall.ui.fragment.HomeTopicsFragment
import cn.garbefen.mall.ui.component.CommonAdvItemUI
import cn.garbefen.mall.ui.component.SceneSelectorUI
import cn.garbefen.mall.ui.component.TextSelectorUI
import cn.garbefen.mall.ui.component.TopicItemUI
import cn.garbefen.mall.ui.view.CheckableLayout
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.onAdvClick
import com.edmodo.rangebar.RangeBar
import com.gjiazhe.wavesidebar.WaveSideBar
import com.jude.easyrecyclerview.EasyRecyclerView
import ezy.ui.view.BannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BrowseTest : AppTest() {

    /**
     * Read again on every use, so it is the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Opens a new main screen on each call.
     */
    private fun main(): MainActivity = open(Intent(app, MainActivity::class.java))

    private fun items(rv: EasyRecyclerView) = rows<GoodsCommon>(rv)

    /**
     * The gids in list order, which the sort and filter checks compare.
     */
    private fun gids(rv: EasyRecyclerView) = items(rv).map { it.gid }

    /** Adds [n] copies of goods [like] (gids 300 on, seldom viewed), so that lists have more than one page. */
    private fun addGoods(n: Int, like: Int) {
        // Copies get gids 300 and up and views 1, so sorting by popularity still puts the seeded
        // goods first.
        val goods = server.store.getAsJsonArray("goods")
        val g = goods.map { it.asJsonObject }.first { it["gid"].asInt == like }
        repeat(n) { goods.add(g.deepCopy().apply { addProperty("gid", 300 + it); addProperty("views", 1) }) }
    }

    private fun tap(v: View, text: String) {
        (find(v, text)!!.parent as View).performClick()
        settle(300)
    }

    /** The main screen on the class tab, at [page] of its pager. */
    private fun classTab(main: MainActivity, page: Int): View {
        // Page 0, 1 or 2 of the pager selects the all-goods, custom-zone or brand fragment; single
        // throws unless exactly one matches.
        tap(main.findViewById(R.id.bottomBar), "分类")
        val cls = main.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single()
        all(cls.view!!, ViewPager::class.java).single().currentItem = page
        settle(300)
        val type = listOf(ClassAllGoodsFragment::class.java, ClassTryGoodsFragment::class.java, ClassBrandsFragment::class.java)[page]
        return cls.childFragmentManager.fragments.single { type.isInstance(it) }.view!!
    }

    private fun scrollToEnd(rv: EasyRecyclerView) {
        // Showing the last position is what makes the list ask for its next page.
        rv.recyclerView.scrollToPosition(rv.adapter!!.itemCount - 1)
        settle(300)
    }

    /**
     * Like next, but returns the start request without opening the screen.
     */
    private fun started(): Intent {
        var intent: Intent? = null
        settle(5000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent ?: throw AssertionError("no activity was started")
    }

    @Test
    fun homeTabShowsBannerAndRowsRefreshReloadsAndAGoodsOpensItsDetail() {
        val main = main()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeHomeNewFragment>().single()
        val root = home.view!!
        val rv = all(root, EasyRecyclerView::class.java).single()
        // settle returns false on a timeout instead of failing, so the same counts are asserted
        // again below.
        settle { rv.adapter!!.itemCount == 3 && (root.findViewById<View>(R.id.banner1) as BannerView<*>).viewPager.adapter!!.count == 2 }
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals(2, (root.findViewById<View>(R.id.banner1) as BannerView<*>).viewPager.adapter!!.count)

        // The goods strip is two levels above its section title.
        val row = find(root, "每日上新")!!.parent.parent as View
        val goods = all(row, RecyclerView::class.java).single()
        assertEquals(3, goods.adapter!!.itemCount)
        // The second goods in the strip is gid 106.
        goods.getChildAt(1).performClick()
        val detail = started()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(106, detail.getIntExtra("gid", 0))

        // With one of the three sections removed, a refresh must show two.
        server.store.getAsJsonObject("home").getAsJsonArray("sections").remove(1)
        home.onRefresh()
        settle { rv.adapter!!.itemCount == 2 }
        assertEquals(2, rv.adapter!!.itemCount)

        all(root, Toolbar::class.java).single().menu.performIdentifierAction(R.id.action_search, 0)
        assertEquals(SearchActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun allGoodsSortPricePickerOriginPickerDrawerRefreshAndLoadMore() {
        // 20 copies plus the 8 seeded goods: a first page of 20, then 28 after loading more.
        addGoods(20, like = 103)
        val main = main()
        val page = classTab(main, 0)
        val rv = all(page, EasyRecyclerView::class.java).single()
        settle { items(rv).size == 20 }
        scrollToEnd(rv)
        settle { items(rv).size == 28 }
        assertEquals(28, items(rv).size)
        (main.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single().childFragmentManager.fragments
                .filterIsInstance<ClassAllGoodsFragment>().single()).onRefresh()
        settle { items(rv).size == 20 }
        assertEquals(20, items(rv).size)

        // Copies have views 1, so sorting by popularity puts 105, 104 and 102 ahead of them.
        tap(page, "人气")
        settle { gids(rv).first() == 105 }
        assertEquals(listOf(105, 104, 102), gids(rv).take(3))

        tap(page, "价格")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llPricePicker).visibility)
        // The thumbs are set directly and confirmed; the filtered list drops all the copies and
        // leaves six goods.
        main.findViewById<RangeBar>(R.id.rangeBarMain).setThumbIndices(20, 50)
        main.findViewById<View>(R.id.btnPriceConfirm).performClick()
        settle { items(rv).size < 20 }
        assertEquals(listOf(105, 104, 102, 107, 101, 108), gids(rv))

        tap(page, "发货地")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llFromPicker).visibility)
        // Each filter narrows the one before: the origin choice leaves three goods, and the two
        // drawer categories leave two.
        main.findViewById<View>(R.id.cbFromOversea).performClick()
        settle { items(rv).size == 3 }
        assertEquals(listOf(105, 102, 107), gids(rv))

        tap(page, "更多")
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayoutMain)
        settle { drawer.isDrawerOpen(Gravity.END) }
        tap(main.findViewById(R.id.llContainerDrawerMain), "手提包")
        tap(main.findViewById(R.id.llContainerDrawerMain), "单肩包")
        main.findViewById<View>(R.id.btnConfirmDrawerMain).performClick()
        settle { items(rv).size == 2 }
        assertEquals(listOf(105, 102), gids(rv))
    }

    @Test
    fun customZoneListsOnlyCustomGoodsSortsBySalesBothWaysAndFiltersBySeason() {
        val main = main()
        val page = classTab(main, 1)
        val rv = all(page, EasyRecyclerView::class.java).single()
        settle { items(rv).size == 5 }
        tap(page, "销量")
        settle { gids(rv).first() == 103 }
        assertEquals(listOf(103, 106, 101, 108, 102), gids(rv))
        tap(page, "销量")
        settle { gids(rv).first() == 102 }
        assertEquals(listOf(102, 108, 101, 106, 103), gids(rv))

        tap(page, "更多")
        settle { main.findViewById<DrawerLayout>(R.id.drawerLayoutMain).isDrawerOpen(Gravity.END) }
        // The season filter leaves four of the five, dropping 102.
        tap(main.findViewById(R.id.llContainerDrawerMain), "春夏")
        main.findViewById<View>(R.id.btnConfirmDrawerMain).performClick()
        settle { items(rv).size == 4 }
        assertEquals(listOf(108, 101, 106, 103), gids(rv))
    }

    /** Adds [f] over the main screen's content, as a page of the app would be; its view. */
    private fun over(main: MainActivity, f: android.support.v4.app.Fragment): View {
        // commitNow adds the fragment at once, so its view exists after the settle.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        settle(500)
        return f.view!!
    }

    @Test
    fun aFailedStarGoodsPagePausesLoadingAndTheLastPageStillShowsTheEndRow() {
        addGoods(10, like = 101) // 14 star goods: a page of 10, then 4
        val page = over(main(), Category2Fragment.newInstance())
        val rv = all(page, EasyRecyclerView::class.java).single()
        settle { items(rv).size == 10 }
        // With goods stored as a number the next page request fails.
        server.store.add("goods", com.google.gson.JsonPrimitive(0)) // the server fails on goods
        scrollToEnd(rv)
        settle(1000)
        // The loading row must go when the page fails, and no end row is shown.
        assertEquals("the head and 10 goods, no loading row", 1 + 10, rv.adapter!!.itemCount)
        // Restores the seeded store, so the refresh loads the star goods again.
        server.reset()
        rv.setRefreshing(true, true)
        settle { items(rv).size == 4 }
        // Unlike a failed page, the last page ends with the end row.
        assertEquals("the head, 4 goods and the end row", 1 + 4 + 1, rv.adapter!!.itemCount)
    }

    @Test
    fun theOldHomeListGoesOnPagingAfterARotation() {
        addGoods(25, like = 101) // 33 goods: pages of 20 and 13
        val main = main()
        over(main, HomeHomeFragment.newInstance())
        fun list(m: MainActivity) = all(m.supportFragmentManager.fragments.filterIsInstance<HomeHomeFragment>().single().view!!, EasyRecyclerView::class.java).single()
        settle { rows<Any>(list(main)).size == 20 }
        // recreate gives the new instance. Its list must keep the first page and still load the
        // second, giving 20 + 13 = 33.
        val rv = list(recreate(main))
        assertEquals(20, rows<Any>(rv).size)
        scrollToEnd(rv)
        settle { rows<Any>(rv).size == 33 }
        assertEquals(33, rows<Any>(rv).size)
    }

    @Test
    fun aFailedTopicsRefreshEndsTheSpinner() {
        val page = over(main(), HomeTopicsFragment.newInstance())
        val rv = all(page, EasyRecyclerView::class.java).single()
        val swipe = all(page, SwipeRefreshLayout::class.java).single()
        settle { rows<Any>(rv).isNotEmpty() }
        // The refresh fails, and the spinner must still stop.
        server.store.add("topics", com.google.gson.JsonPrimitive(0)) // the server fails on topics
        rv.setRefreshing(true, true)
        assertTrue(settle { !swipe.isRefreshing })
    }

    /** The main screen on the me tab (no class page open) with [f] over its content, whose view went with a
     *  page put over it and came back with the back key. */
    private fun cameBack(f: android.support.v4.app.Fragment): MainActivity {
        val main = main()
        // Position 3 is the me tab, so no class page is open behind the fragment.
        main.findViewById<com.roughike.bottombar.BottomBar>(R.id.bottomBar).selectTabAtPosition(3)
        settle(500)
        over(main, f)
        // Replacing the content and popping the back stack destroys the fragment's view and builds
        // it again.
        main.supportFragmentManager.beginTransaction().replace(android.R.id.content, android.support.v4.app.Fragment()).addToBackStack(null).commit()
        settle(300)
        main.supportFragmentManager.popBackStack()
        settle(1000)
        return main
    }

    @Test
    fun aPriceChosenAfterTheAllGoodsPageCameBackSearchesOnce() {
        val f = ClassAllGoodsFragment.newInstance()
        val main = cameBack(f)
        // Counts the dialogs already shown, so exactly one new loading dialog means exactly one
        // search.
        val shown = ShadowDialog.getShownDialogs().size
        tap(f.view!!, "价格")
        main.findViewById<View>(R.id.btnPriceConfirm).performClick()
        settle(1000)
        assertEquals("one search, with its one loading dialog", shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aCategoryChosenAfterTheCategoryPageCameBackSearchesOnce() {
        val f = Category1Fragment.newInstance()
        val main = cameBack(f)
        val shown = ShadowDialog.getShownDialogs().size
        // The filter button opens the drawer; confirming it must search only once even though the
        // page's view was built twice.
        find(f.view!!, "筛选")!!.performClick()
        settle { main.findViewById<DrawerLayout>(R.id.drawerLayoutMain).isDrawerOpen(Gravity.END) }
        main.findViewById<View>(R.id.btnConfirmDrawerMain).performClick()
        settle(1000)
        assertEquals("one search, with its one loading dialog", shown + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun brandAdAndTopicRowsAskForTheirImagesAtTheLayoutWidthOverTheRatio() {
        // The size asked for is the width by the width over the ratio, truncated: a width of 200
        // px with ratio 1.6153846 gives 200x123.
        assertEquals("${getDp(200)}x${(getDp(200) / 1.6153846f).toInt()}", imageSizeAskedBy(CommonAdvItemUI(1.6153846f, getDp(200)), AdvCommon("http://img/a.png", 1, null)))
        assertEquals("${220.dp}x${(220.dp / 1.8f).toInt()}", imageSizeAskedBy(TopicItemUI(), TopicListItem(1, "通勤精选", "新品", topic_img = "http://img/t.png")))
    }

    @Test
    fun aTapAfterAShorterListReplacedTheCheckedSceneOrTextChecksIt() {
        val scene = SceneSelectorUI()
        val scenes = row(scene) as ViewGroup
        // Three scenes with the third checked; the text chips follow the same steps.
        scene.data = (1..3).map { CategoryTag(it, "场景$it", "http://img/$it.png") }
        scene.setPosition(2)
        val text = TextSelectorUI()
        val chips = row(text) as ViewGroup
        text.data = listOf("春夏", "秋冬", "四季")
        text.setPosition(2)
        settle(100)
        // The lists shrink to one item while index 2 is still the checked one.
        scene.data = listOf(CategoryTag(1, "场景1", "http://img/1.png"))
        text.data = listOf("春夏")
        scenes.getChildAt(0).performClick()
        chips.getChildAt(0).performClick()
        settle(100)
        // The tap on item 0 must check it, although the checked index no longer exists in the
        // list.
        assertEquals(listOf(0, 0), listOf(scene.checkedPosition, text.checkedPosition))
        assertTrue((scenes.getChildAt(0) as CheckableLayout).isChecked && (chips.getChildAt(0) as CheckableLayout).isChecked)
    }

    @Test
    fun brandListHasInitialHeadersJumpsByLetterAndABrandOpensItsBannerAndGoods() {
        val brands = server.store.getAsJsonArray("brands")
        (1..10).forEach { i -> brands.add(com.google.gson.JsonParser.parseString("""{"brand_id":${20 + i},"brand_name":"Delta$i","brand_initial":"D"}""")) }
        val page = classTab(main(), 2)
        val rv = all(page, EasyRecyclerView::class.java).single()
        val adapter = rv.adapter as BrandsAdapter
        val swipe = all(page, SwipeRefreshLayout::class.java).single()
        settle { rows<Any>(rv).size == 15 && !swipe.isRefreshing }
        assertFalse(swipe.isRefreshing)
        rv.setRefreshing(true, true)
        settle { !swipe.isRefreshing }
        assertFalse(swipe.isRefreshing)
        val header = adapter.onCreateHeaderViewHolder(rv)
        // The header for position 13 shows "M", and rows 3 and 12 share one header id.
        adapter.onBindHeaderViewHolder(header, 13)
        assertEquals("M", texts(header.itemView).single())
        assertEquals(adapter.getHeaderId(3), adapter.getHeaderId(12))

        val bar = all(page, WaveSideBar::class.java).single()
        (WaveSideBar::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(bar) as WaveSideBar.OnSelectIndexItemListener)
                .onSelectIndexItem("  S  ")
        settle(1000)
        val lm = rv.recyclerView.layoutManager as android.support.v7.widget.LinearLayoutManager
        assertTrue(lm.findLastVisibleItemPosition() == 14 && lm.findFirstVisibleItemPosition() > 0)

        rv.recyclerView.scrollToPosition(0)
        settle(300)
        // The brand row opens the brand screen, which shows the brand's banner and its two goods.
        find(page, "Aurora")!!.let { it.parent as View }.performClick()
        val brand = next<BrandDetailActivity>()
        settle { texts(brand).contains("Aurora") && all(brand.window.decorView, EasyRecyclerView::class.java).single().let { items(it).size == 2 } }
        assertEquals(listOf(101, 106), gids(all(brand.window.decorView, EasyRecyclerView::class.java).single()))
        assertEquals(View.VISIBLE, all(brand.window.decorView, com.facebook.drawee.view.SimpleDraweeView::class.java).first().visibility)
    }

    @Test
    fun searchFromTheClassTabFindsTheKeywordsGoodsPageByPage() {
        addGoods(25, like = 103)
        val main = main()
        tap(main.findViewById(R.id.bottomBar), "分类")
        val cls = main.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single()
        (all(cls.view!!, android.support.design.widget.TabLayout::class.java).single().parent as ViewGroup).run { getChildAt(childCount - 1) }.performClick()
        val search = next<SearchActivity>()
        val rv = all(search.window.decorView, EasyRecyclerView::class.java).single()
        // Before any keyword, search shows a first page of 20.
        settle { items(rv).size == 20 }

        all(search.window.decorView, android.widget.EditText::class.java).single().setText("链条")
        settle(300)
        find(search.window.decorView, "搜索")!!.performClick()
        settle { items(rv).size == 2 }
        // This keyword matches only 101 and 106.
        assertEquals(listOf(101, 106), gids(rv))

        all(search.window.decorView, android.widget.EditText::class.java).single().setText("双肩")
        settle(300)
        find(search.window.decorView, "搜索")!!.performClick()
        settle { items(rv).size == 20 }
        scrollToEnd(rv)
        settle { items(rv).size == 26 }
        // Two pages give 26 distinct gids, so loading more repeats no goods.
        assertEquals(26, items(rv).map { it.gid }.toSet().size)
    }

    @Test
    fun homeBannerOpensTheFreeZoneAndEachAdTypeRoutesToItsScreen() {
        val main = main()
        val banner = main.findViewById<View>(R.id.banner1) as BannerView<*>
        // Waits until both banner pages are laid out as children, so child 1 can be clicked.
        settle { banner.viewPager.adapter!!.count == 2 && banner.viewPager.childCount == 2 }
        banner.viewPager.getChildAt(1).performClick()
        val free = next<FreeActivity>()
        val rv = all(free.window.decorView, EasyRecyclerView::class.java).single()
        settle { items(rv).size == 2 }
        assertEquals(listOf(103, 106), gids(rv))
        assertTrue(texts(free).containsAll(listOf("体验专区", "随心选")))

        // Calls onAdvClick directly and returns the next start request, or null when nothing was
        // started.
        fun route(type: Int, url: String?): Intent? {
            onAdvClick(AdvCommon("http://img/a.png", type, url))
            settle(100)
            return shadowOf(app).nextStartedActivity
        }
        fun check(type: Int, url: String?, screen: Class<*>, key: String? = null, value: Any? = null) {
            val i = route(type, url)!!
            assertEquals(screen.name, i.component!!.className)
            if (key != null) assertEquals(value, i.extras!!.get(key))
        }
        // Types 1 and 2 open goods and brands by their numeric id, and 3 opens the url. Type 5,
        // and type 4 with an empty url, open the image viewer. Type 4 also opens the url in the
        // browser or a numeric url as a goods, and sends "vipcard" to the login screen while
        // logged out.
        check(1, "104", GoodsDetailActivity::class.java, "gid", 104)
        check(2, "2", BrandDetailActivity::class.java, "brandId", 2)
        check(3, "http://wap.shop.example/a", BrowserActivity::class.java, "url", "http://wap.shop.example/a")
        check(5, null, ImageViewerActivity::class.java)
        check(4, "", ImageViewerActivity::class.java)
        check(4, "vipcard", LoginActivity::class.java)
        check(4, "http://wap.shop.example/b", BrowserActivity::class.java, "url", "http://wap.shop.example/b")
        check(4, "107", GoodsDetailActivity::class.java, "gid", 107)
        // Text that is not a number, or an empty url, starts nothing for these types.
        assertNull(route(4, "abc"))
        assertNull(route(1, ""))
        assertNull(route(2, "abc"))
        // Logged in, "vipcard" opens the VIP purchase screen instead of the login screen.
        logIn()
        check(4, "vipcard", BuyVip1Activity::class.java)
    }
}
