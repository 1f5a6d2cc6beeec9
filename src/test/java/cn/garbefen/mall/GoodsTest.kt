/*
 * Drives the goods screens under Robolectric against the test server's JSON store, and asserts
 * what each screen shows and which screen it starts next. Private helpers open a goods detail and
 * wait for its data, tap views by their text and then wait, and open fresh main screens. The tests
 * build on these helpers so that loading finishes before each assertion. Several tests change
 * server.store before logging in or opening a screen, so those edits must come first to be served.
 * Started intents are popped one at a time from the shadow application, so reads must follow the
 * order of the starts.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.ui.activity.GoodsCommentsActivity
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.ImageViewerActivity
import cn.garbefen.mall.ui.activity.LargePackageActivity
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.ui.fragment.ClassFragment
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.ui.activity.PackageActivity
import cn.garbefen.mall.ui.component.GoodsCommonItemUIBak
import cn.garbefen.mall.ui.fragment.CartFragment
import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.UIM
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Goods detail, like, the boxes, all comments and the image viewer. */
class GoodsTest : AppTest() {

    /**
     * Starts the detail screen for gid through its own start method and takes the activity that
     * produced. It then waits until goodsDetail is loaded, so callers can read its texts at once.
     */
    private fun detail(gid: Int): GoodsDetailActivity {
        GoodsDetailActivity.start(gid)
        return next<GoodsDetailActivity>().also { a -> settle { a.goodsDetail != null } }
    }

    /**
     * Clicks the first view found by its text, then waits 500 ms. The non-null assertion makes a
     * missing text fail the test right here.
     */
    private fun tap(v: View, text: String) {
        find(v, text)!!.performClick()
        settle(500)
    }

    /**
     * Searches the whole window through its decor view.
     */
    private fun tap(a: Activity, text: String) = tap(a.window.decorView, text)

    /** Waits until [v] shows every one of [parts] within its texts; fails with what it shows. */
    private fun assertShows(v: View, vararg parts: String) =
            assertTrue(texts(v).toString(), settle { texts(v).joinToString().let { t -> parts.all { it in t } } })

    /**
     * Pops the next intent the app asked to start, without creating an activity for it. Each call
     * consumes one intent.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Opens a new MainActivity on each call, so every step gets a screen built from the current
     * state.
     */
    private fun main() = open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))

    /**
     * The detail shows only the first comment, and the second appears only on the full comments
     * screen. The 产地 row stays hidden until 查看更多 is tapped, which also turns the link into 收起更多.
     */
    @Test
    fun detailShowsGoodsRulesFirstCommentAndRecommendationsThenAllComments() {
        logIn()
        val a = detail(101)
        val shown = texts(a)
        assertTrue(shown.containsAll(listOf("【Aurora】经典链条手提包", "押金：¥300.00", "颜色", "黑色", "质感不错，下次还租。")))
        assertFalse("很新，很满意！" in shown)
        assertFalse(find(a.window.decorView, "产地")!!.isShown)
        tap(a, "查看更多")
        assertTrue(find(a.window.decorView, "产地")!!.isShown)
        assertTrue("收起更多" in texts(a))

        // The recommendations list is the last RecyclerView in the window. Its second child is the
        // goods with gid 108.
        val rv = all(a.window.decorView, RecyclerView::class.java).last()
        assertEquals(listOf("Sylvane  鳄鱼纹手提包", "Sylvane  皮革托特包"), texts(rv).filter { "Sylvane" in it })
        rv.getChildAt(1).performClick()
        assertEquals(108, next<GoodsDetailActivity>().gid)

        tap(a, "查看更多评价 >>")
        val all = next<GoodsCommentsActivity>().also { settle(500) }
        // Comment texts are picked out by their full-width stop or exclamation mark, which keeps
        // both comments in the order served.
        assertEquals(listOf("质感不错，下次还租。", "很新，很满意！"), texts(all).filter { "。" in it || "！" in it })
    }

    @Test
    fun likeShowsTheGoodsInTheShopTabUnlikeTakesItOutAndTheShopTabWantsALogIn() {
        val out = main()
        // The tab label sits in a child, so its parent is clicked. For a guest, this click starts
        // LoginActivity instead of switching tabs.
        val bar = out.findViewById<View>(R.id.bottomBar)
        (find(bar, "专柜")!!.parent as View).performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        logIn()
        val a = detail(101)
        // A cart_id of 0 means the goods is not liked. Liking must set a positive id returned by
        // the server.
        assertEquals(0, a.goodsDetail!!.detail.cart_id)
        (find(a.window.decorView, "喜欢")!!.parent as View).performClick()
        assertTrue(settle { a.goodsDetail!!.detail.cart_id > 0 })

        // A new main screen is opened so that the shop tab is built after the like.
        val m = main()
        (find(m.findViewById(R.id.bottomBar), "专柜")!!.parent as View).performClick()
        val shop = m.supportFragmentManager.fragments.first { it is CartFragment }.view!!
        assertShows(shop, "经典链条手提包", "真丝印花连衣裙", "精品推荐")
        assertEquals(1 + 5, all(shop, RecyclerView::class.java).first().adapter!!.itemCount) // the head, then 5 recommendations
        assertFalse(find(shop, "您还没有添加过商品")!!.isShown)

        (find(a.window.decorView, "喜欢")!!.parent as View).performClick()
        // A second click on 喜欢, on the detail opened earlier, unlikes it and must bring cart_id
        // back to 0.
        assertTrue(settle { a.goodsDetail!!.detail.cart_id == 0 })
    }

    /** The shop tab of a new main screen: its view. */
    private fun shopTab(): View {
        val m = main()
        (find(m.findViewById(R.id.bottomBar), "专柜")!!.parent as View).performClick()
        // The wait lets CartFragment create its view before the fragment is looked up.
        settle(500)
        return m.supportFragmentManager.fragments.first { it is CartFragment }.view!!
    }

    /**
     * The carousel is the RecyclerView laid out by OrderScaleLayoutManager. It is null until the
     * shop tab has loaded, which is why callers use safe calls.
     */
    private fun carousel(shop: View) = all(shop, RecyclerView::class.java).firstOrNull { it.layoutManager is cn.garbefen.mall.ui.view.vp.OrderScaleLayoutManager }

    @Test
    fun pagingTheShopCarouselAndTheRecommendationsLoadsEveryPageOfBoth() {
        // Each copy of gid 101 keeps every field except the gid. Together with its cart row
        // (cart_id 100 to 124, gid 300 to 324, member 1), each copy counts as a liked goods of the
        // logged-in member.
        val goods = server.store.getAsJsonArray("goods")
        val like = goods.map { it.asJsonObject }.first { it["gid"].asInt == 101 }
        repeat(25) { // 25 more recommended goods, all liked: 27 liked and 30 recommended in all
            goods.add(like.deepCopy().apply { addProperty("gid", 300 + it) })
            server.store.getAsJsonArray("carts").add(com.google.gson.JsonParser.parseString("{cart_id: ${100 + it}, member_id: 1, gid: ${300 + it}}"))
        }
        logIn()
        val shop = shopTab()
        val list = all(shop, com.jude.easyrecyclerview.EasyRecyclerView::class.java).single()
        val recs = { rows<Any>(list).size }
        // On the first page, the carousel holds 20 liked goods plus one placeholder, and there are
        // 20 recommendations.
        settle { carousel(shop)?.adapter?.itemCount == 20 + 1 && recs() == 20 }
        // Scrolling to position 19, the last liked goods of page one, loads the remaining 7: 27 +
        // 1 items.
        carousel(shop)!!.smoothScrollToPosition(19)
        settle { carousel(shop)?.adapter?.itemCount == 27 + 1 }
        assertEquals("the liked goods and the placeholder", 27 + 1, carousel(shop)!!.adapter!!.itemCount)
        // Scrolling the recommendations to their last item loads the second page: 20 + 10 = 30.
        list.recyclerView.scrollToPosition(list.adapter!!.itemCount - 1)
        settle { recs() == 30 }
        assertEquals(30, recs())
    }

    @Test
    fun loggingOutEmptiesTheShopTab() {
        logIn()
        val shop = shopTab()
        assertShows(shop, "真丝印花连衣裙") // liked, and not among the recommendations
        // Logging out while the tab stays open must hide the liked row and show the empty notice,
        // without reopening the screen. The check != true passes both when the view is gone and
        // when it is hidden.
        UIM.logout()
        assertTrue(texts(shop).toString(), settle { find(shop, "真丝印花连衣裙")?.isShown != true })
        assertTrue(find(shop, "您还没有添加过商品")!!.isShown)
    }

    @Test
    fun addToTheBoxUntilFullThenRemoveOneAndSendTheBox() {
        logIn()
        val a = detail(101)
        // Adding the same goods twice gives a second toast and still leaves one item in
        // PackageHolder, with the badge showing 1.
        tap(a, "加入包箱")
        assertEquals("包包已加到包箱", ShadowToast.getTextOfLatestToast())
        tap(a, "加入包箱")
        assertEquals("这个包包已经在包箱里了", ShadowToast.getTextOfLatestToast())
        assertEquals(1, PackageHolder.packageItems!!.size)
        assertTrue(find(a.window.decorView, "1")!!.isShown)

        // After the third goods the box holds 3 of 3. A dialog reports it full, and its positive
        // button opens PackageActivity.
        tap(detail(103), "加入包箱")
        tap(detail(106), "加入包箱")
        val full = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("您的包箱已经满了", full.contentView!!.text.toString())
        full.getActionButton(DialogAction.POSITIVE).performClick()
        val box = next<PackageActivity>()
        assertShows(box.window.decorView, "Aurora/经典链条手提包", "/帆布双肩包", "/迷你链条小方包", "寄这个包箱给我（3 / 3）")

        val rv = all(box.window.decorView, RecyclerView::class.java).first()
        // The last ImageView of the first row removes that item. The box then holds 103 and 106,
        // and the button reads 2 / 3.
        all(rv.getChildAt(0), ImageView::class.java).last().performClick()
        settle(500)
        assertEquals(listOf(103, 106), PackageHolder.packageItems!!.map { it.gid })
        tap(box, "寄这个包箱给我（2 / 3）")
        val order = next<OrderConfirmActivity>().also { settle(1000) }
        // The order screen gets the gids joined by comma and space, with type 1.
        assertEquals("103, 106" to 1, order.intent.getStringExtra("gids") to order.intent.getIntExtra("type", 0))
        assertShows(order.window.decorView, "帆布双肩包", "迷你链条小方包")
    }

    @Test
    fun theLargeBoxSendsItsGoodsAndEmptyBoxesLeadToTheirClassPages() {
        logIn()
        // The dialog after adding 107 is dismissed with its negative button. The screen then
        // opened from the 包箱 entry is LargePackageActivity, holding both goods.
        tap(detail(104), "加入包箱")
        val a = detail(107)
        tap(a, "加入包箱")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        settle(300)
        (find(a.window.decorView, "包箱")!!.parent as View).performClick()
        val box = next<LargePackageActivity>()
        assertShows(box.window.decorView, "/真丝印花连衣裙", "/羊毛大衣")
        // Sending is read only as a started intent here: type 2, with the same gid format.
        tap(box, "寄这个包箱给我")
        val send = started()
        assertEquals(OrderConfirmActivity::class.java.name, send.component!!.className)
        assertEquals("104, 107" to 2, send.getStringExtra("gids") to send.getIntExtra("type", 0))

        val rv = all(box.window.decorView, RecyclerView::class.java).first()
        // Removing the first row twice empties LargePackageHolder and brings up 去逛逛.
        repeat(2) {
            all(rv.getChildAt(0), ImageView::class.java).last().performClick()
            settle(500)
        }
        assertEquals(emptyList<Any>(), LargePackageHolder.largePackageItems)
        assertTrue(find(box.window.decorView, "去逛逛")!!.isShown)
        tap(box, "去逛逛")
        // classTab checks that the 分类 tab is selected. classPage reads the current page of the
        // ClassFragment's first ViewPager, or null while that view is not built.
        val classTab = { m: MainActivity -> find(m.findViewById(R.id.bottomBar), "分类")!!.parent.let { (it as View).isSelected } }
        val classPage = { m: MainActivity ->
            m.supportFragmentManager.fragments.filterIsInstance<ClassFragment>().single().view?.let { all(it, ViewPager::class.java).first().currentItem } }
        val shown = next<MainActivity>()
        // Coming from the large box, the class screen lands on page 0. Coming from the small box,
        // it lands on page 1.
        assertTrue(classTab(shown) && settle { classPage(shown) == 0 })

        PackageActivity.start()
        val small = next<PackageActivity>()
        stop(shown)
        tap(small, "去逛逛")
        val again = next<MainActivity>()
        assertTrue(classTab(again) && settle { classPage(again) == 1 })
    }

    @Test
    fun theCardGoodsRowIsBuiltAndShowsItsGoods() {
        val ui = GoodsCommonItemUIBak()
        val row = row(ui)
        ui.data = GoodsCommon(gid = 101, goods_name = "经典链条手提包", brand_name = "CHANEL", goods_rent = "45")
        assertTrue(texts(row).containsAll(listOf("CHANEL", "经典链条手提包", "45")))
    }

    @Test
    fun aHomeBannerOfAPictureOpensTheImageViewerWhichATapCloses() {
        // Setting type 5 on every top banner makes each one a picture. The pager must have more
        // than one child before its first child is clicked.
        server.store.getAsJsonObject("home").getAsJsonArray("topBanner").forEach { it.asJsonObject.addProperty("type", 5) }
        val m = main()
        val pager = { m.findViewById<ViewGroup?>(R.id.banner1)?.let { all(it, ViewPager::class.java).first() } }
        assertTrue(settle { (pager()?.childCount ?: 0) > 1 })
        pager()!!.getChildAt(0).performClick()
        val viewer = next<ImageViewerActivity>()
        // The viewer gets only the tapped banner's image, matching either top-1 or top-2.
        assertTrue(viewer.intent.getStringArrayExtra("urls")!!.single().matches(Regex(".*/top-[12]\\.png")))
        // Tapping the image inside the viewer finishes it.
        all(viewer.findViewById(R.id.banner1), ViewPager::class.java).first().getChildAt(0).performClick()
        assertTrue(viewer.isFinishing)
    }
}
