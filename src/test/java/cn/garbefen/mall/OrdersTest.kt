/*
 * Drives the order screens end to end against the stub server in `server.store`, and checks both
 * what each screen shows and what the store holds afterwards. The private helpers are the shared
 * steps. `tap` clicks the nearest clickable ancestor of a view and `choose` picks a row in a list
 * dialog. `confirm` waits for the confirm screen's preview to load, `pickAddress` answers the
 * address list, and `orders`/`states` turn one tab's list into its order states. Every test logs
 * in first, because the order, wallet and address calls depend on that session. The store is read
 * directly to prove what each action changed.
 */
package cn.garbefen.mall

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.AddExtraGoodsEvent
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.ui.activity.*
import cn.garbefen.mall.ui.component.FinishedOrderItemUI
import cn.garbefen.mall.ui.fragment.OrdersFragment
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.unpack
import cn.garbefen.mall.util.YM
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.leochuan.ViewPagerLayoutManager
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.SimpleTimeZone
import java.util.TimeZone

class OrdersTest : AppTest() {

    /** Clicks the nearest view at or above [v] that listens for clicks. */
    private fun tap(v: View?) {
        // The view must have an ancestor that listens for clicks; otherwise the walk reaches the
        // window's root, whose parent is not a View, and the cast throws.
        var x = v!!
        while (!x.hasOnClickListeners()) x = x.parent as View
        x.performClick()
        settle(300)
    }

    private fun tap(a: Activity, text: String) = tap(find(a.window.decorView, text))
    /**
     * Finds the first ImageView whose drawable Robolectric records as created from resource `res`.
     * If no such icon is on screen, `first` throws NoSuchElementException.
     */
    private fun icon(a: Activity, res: Int) = all(a.window.decorView, ImageView::class.java).first { shadowOf(it.drawable)?.createdFromResId == res }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun orders() = server.store.getAsJsonArray("orders").map { it as JsonObject }
    private fun member1() = server.store.getAsJsonArray("users")[0] as JsonObject

    /** Picks row [i] of the list dialog on top. */
    private fun choose(i: Int) {
        settle(300)
        val rv = (ShadowDialog.getLatestDialog() as MaterialDialog).recyclerView
        // A dialog's list is never laid out under Robolectric, so no view holders exist until it
        // is measured and laid out by hand. Without this, `findViewHolderForAdapterPosition`
        // returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        settle(300)
    }

    private fun confirm(gids: List<Int>): OrderConfirmActivity {
        OrderConfirmActivity.start(gids, 0)
        // The wait for "450.00" only fits goods 101 and 108, which every caller passes. It marks
        // the point where the preview has loaded.
        return next<OrderConfirmActivity>().also { c -> assertTrue(settle { "450.00" in texts(c) }) }
    }

    /** In the address list opened for selection, picks row [i]. */
    private fun pickAddress(i: Int) {
        val list = next<AddressesActivity>()
        val rv = all(list.window.decorView, RecyclerView::class.java).first()
        // Waits until both stub addresses are bound and row `i` actually has a view to click.
        assertTrue(settle { rv.adapter!!.itemCount == 2 && rv.layoutManager!!.findViewByPosition(i) != null })
        rv.layoutManager!!.findViewByPosition(i)!!.performClick()
        // Picking a row finishes the list, which is how the choice gets back to the screen that
        // opened it.
        assertTrue(list.isFinishing)
        settle(300)
    }

    private fun orders(a: OrdersActivity, tab: Int): OrdersFragment {
        val vp = all(a.window.decorView, ViewPager::class.java).first()
        vp.currentItem = tab
        settle(300)
        // Other tabs' fragments may also be attached, so the tab is matched by the `i` argument
        // and not by position.
        val f = a.supportFragmentManager.fragments.first { it.arguments?.getInt("i") == tab } as OrdersFragment
        // `states` stays null while the list is empty, so this waits for the first load.
        settle { states(f) != null }
        return f
    }

    @Suppress("UNCHECKED_CAST")
    private fun states(f: OrdersFragment): List<Int?>? {
        val ad = all(f.view!!, RecyclerView::class.java).first().adapter as RecyclerArrayAdapter<OrderListItem>
        // Leaves the adapter's final position out of the result. An empty adapter gives null, so
        // callers can tell "not loaded" apart from a real list.
        return if (ad.itemCount == 0) null else (0 until ad.itemCount - 1).map { ad.getItem(it).order_state_array.state }
    }

    @Test
    fun anOrderWithAChosenAddressAndAccessoriesIsPaidFromTheBalance() {
        logIn()
        val c = confirm(listOf(101, 108))
        // two goods: deposit 300 + 350, of which the available 200 is offset; 450 is left to pay
        assertTrue(texts(c).containsAll(listOf("经典链条手提包", "皮革托特包", "¥ 200.00", "450.00")))
        assertTrue(texts(c).any { it.endsWith("文三路100号") })
        tap(c, "当前可用押金")
        assertTrue("使用押金" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()
        tap(c, "押金支付（可退）")
        assertTrue("纯押金费用" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        tap(c, "张三")
        // Row 1 is the second stub address, whose id 2 appears as `address_id` at the end of the
        // test.
        pickAddress(1)
        assertTrue(settle { texts(c).any { it.endsWith("科技园路8号") } })

        tap(icon(c, R.mipmap.ic_btn_add_extra_goods))
        val web = next<BrowserActivity>()
        // Reaches the object registered on the WebView under the name `ym` and calls it directly,
        // as the page's script would.
        val ym = shadowOf(all(web.window.decorView, WebView::class.java).first()).getJavascriptInterface("ym") as YM
        ym.accessories("201", "真丝方巾", "搭配手提包", "img")
        settle(300)
        ym.accessories("202", "珍珠胸针", "搭配大衣", "img")
        assertTrue(settle { toast() == "添加成功" && "珍珠胸针" in texts(c) })
        // Two accessories are already attached, so a third is refused, the browser closes, and the
        // add icon's parent is hidden.
        ym.accessories("203", "皮质挂饰", "", "img", true)
        assertTrue(settle { toast() == "不能添加更多配饰" })
        assertTrue(web.isFinishing)
        assertFalse("皮质挂饰" in texts(c))
        assertEquals(View.GONE, (icon(c, R.mipmap.ic_btn_add_extra_goods).parent as View).visibility)
        // Taps the last image in the row of the first accessory. This removes it, which brings the
        // add button back and leaves only "202" in the order.
        tap(all(find(c.window.decorView, "真丝方巾")!!.parent.parent as View, ImageView::class.java).last())
        assertTrue(settle { (icon(c, R.mipmap.ic_btn_add_extra_goods).parent as View).visibility == View.VISIBLE })

        tap(c, "余额支付")
        tap(c, "确认")
        val done = next<PaySuccessActivity>()
        assertTrue(texts(done).containsAll(listOf("支付成功", "¥ 450.00")))
        assertTrue(c.isFinishing)
        assertEquals("50.00", member1()["balance"].asString)
        val o = orders().last()
        // State 3, the address picked at row 1 (id 2) and only accessory 202, since 201 was
        // removed above.
        assertEquals(listOf(3, 2, "202"), listOf(o["state"].asInt, o["address_id"].asInt, o["pgids"].asString))
    }

    @Test
    fun alipayAndWechatLeaveTheOrderUnpaidAndTooLittleBalanceCannotBeChosen() {
        logIn()
        // 100.00 is below the 450.00 due, so the balance option does not take the tap. The order
        // is then placed with pay_type 2 and stays in state 2.
        member1().addProperty("balance", "100.00")
        val c = confirm(listOf(101, 108))
        tap(c, "余额支付")
        tap(c, "确认")
        assertTrue(settle { toast() == "未支付：此版本不接入支付宝" })
        assertEquals(listOf(2, 2), orders().last().let { listOf(it["state"].asInt, it["pay_type"].asInt) })

        tap(c, "微信支付")
        tap(c, "确认")
        assertTrue(settle { orders().last()["pay_type"].asInt == 1 })
        assertEquals(0, PayUtils.lastPaymentFrom)
        // A failed result has to leave the confirm screen open and start nothing. Only the success
        // event that follows opens the success screen and finishes it.
        RxBus.post(PaymentResultEvent(false))
        settle(300)
        assertFalse(c.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        RxBus.post(PaymentResultEvent(true))
        assertTrue(next<PaySuccessActivity>().let { "¥ 450.00" in texts(it) })
        assertTrue(c.isFinishing)
    }

    @Test
    fun eachTabListsItsStateAndItsButtonsPayRemindAndShowDetailAndExpress() {
        logIn()
        OrdersActivity.start(0)
        val a = next<OrdersActivity>()
        val vp = all(a.window.decorView, ViewPager::class.java).first()
        assertEquals(listOf("全部", "待付款", "待发货", "待签收", "待归还", "待评价"), (0 until 6).map { vp.adapter!!.getPageTitle(it) })
        // Tab 0 lists all six stub orders in store order. Tabs 1 to 5 each list only the order in
        // state 2, 3, 6, 4 and 5 respectively.
        assertEquals(listOf(listOf(2, 3, 6, 4, 5, 7), listOf(2), listOf(3), listOf(6), listOf(4), listOf(5)),
                (0..5).map { states(orders(a, it)) })
        assertTrue(texts(orders(a, 3).view!!).containsAll(listOf("待签收", "一个人在等，是一种境界，一种优雅。")))

        tap(find(orders(a, 1).view!!, "立即付款"))
        assertTrue(settle { toast() == "未支付：此版本不接入支付宝" })
        tap(find(orders(a, 2).view!!, "提醒发货"))
        assertTrue(settle { toast() == "操作成功" })
        // Order 3 is the one in state 3 shown on tab 2. The remind call sets its `reminded` flag
        // to 1.
        assertEquals(1, orders().first { it["order_id"].asInt == 3 }["reminded"].asInt)

        tap(find(orders(a, 3).view!!, "羊皮单肩包"))
        val detail = next<OrderDetailActivity>()
        assertTrue(settle { "GB00000006" in texts(detail) })
        assertTrue(texts(detail).containsAll(listOf("待签收", "羊皮单肩包")))
        tap(detail, "查看物流")
        val express = next<ExpressInfoActivity>()
        assertTrue(settle { "到达杭州转运中心" in texts(express) })
        assertTrue(texts(express).containsAll(listOf("顺丰速运：SF1000000006", "在途中", "已揽件")))
    }

    @Test
    fun aReturnNeedsAnAddressThenBooksAPickupAndMovesTheOrderOn() {
        logIn()
        // With no default address, the return screen opens without one, which is why confirming
        // first gives the "choose an address" toast.
        server.store.getAsJsonArray("addresses").forEach { (it as JsonObject).addProperty("is_default", 0) }
        OrdersActivity.start(4)
        val a = next<OrdersActivity>()
        tap(find(orders(a, 4).view!!, "立即归还"))
        val r = next<ReturnActivity>()
        tap(r, "确认")
        assertEquals("请选择收货地址", toast())

        tap(r, "取件时间：")
        // The first `choose` picks row 1 of the day dialog, and the second picks row 2 of the time
        // dialog that follows. The chosen slot's text ends with "11:00~12:00", and its first 10
        // characters are the date.
        choose(1)
        choose(2)
        val day = texts(r).first { it.endsWith("11:00~12:00") }.substring(0, 10)
        tap(r, "+ 新增收货地址")
        pickAddress(1)
        assertTrue(settle { texts(r).any { it.endsWith("科技园路8号") } })
        tap(r, "确认")
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        val result = next<ReturnResultActivity>()
        assertTrue(texts(result).containsAll(listOf("预约确认", "顺丰速运：SF2000000004")))
        val o = orders().first { it["order_id"].asInt == 4 }
        // State 5, with id 2 as the return address picked in the list.
        assertEquals(listOf(5, 2), listOf(o["state"].asInt, o["return_address_id"].asInt))
        // The booked pickup stores the slot's start, so the date read from the screen plus
        // "11:00:00" must appear.
        assertTrue(o["express_send"].toString().contains("$day 11:00:00"))
        // Order 4 moves into state 5 and joins the order already there, so tab 5 now lists two.
        assertTrue(settle { states(orders(a, 5)) == listOf(5, 5) })
    }

    @Test
    fun theOrdersScreenRecreatedOnARotationShowsItsPagesAgain() {
        logIn()
        OrdersActivity.start(2)
        // Recreating the activity, as a rotation does, leaves fragments restored by the fragment
        // manager. They must end up in the new pager.
        val a = recreate(next<OrdersActivity>())
        val f = orders(a, 2)
        assertEquals(listOf(3), states(f))
        // The restored fragment's view must hang directly in the recreated ViewPager.
        assertSame(all(a.window.decorView, ViewPager::class.java).first(), f.view!!.parent)
    }

    @Test
    fun aReturnOpenedAfterMidnightOffersNineOClockFirst() {
        logIn()
        val zone = TimeZone.getDefault()
        // a zone where it is now 00:30
        val day = 86_400_000L
        // floorMod(1,800,000 − now, day) is the offset in [0, day) that puts local time at 00:30.
        // Offsets of half a day or more have `day` subtracted, to stay within ±12 h. For example,
        // at 10:00 UTC, −34,200,000 becomes 52,200,000, which is at least 43,200,000, so the
        // offset is −34,200,000 (−9.5 h), and 10:00 − 9:30 = 00:30.
        TimeZone.setDefault(SimpleTimeZone(Math.floorMod(1_800_000L - System.currentTimeMillis(), day).let { if (it >= day / 2) it - day else it }.toInt(), "00:30"))
        try {
            ReturnActivity.start(4)
            assertTrue(texts(next<ReturnActivity>()).any { it.endsWith(" 09:00~10:00") })
        } finally {
            // The default zone is process-wide, so it is restored even when the assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun anAccessoryChosenBeforeTheConfirmScreenOpensIsAddedOnceThePreviewLoads() {
        logIn()
        // Posted sticky before the screen exists, so the confirm screen can only pick it up after
        // its preview loads.
        RxBus.postSticky(AddExtraGoodsEvent(OrderPreviewExtraGoodsItem("201", "真丝方巾", "搭配手提包", "img")))
        val c = confirm(listOf(101, 108))
        assertTrue(settle { "真丝方巾" in texts(c) })
        // The sticky entry must be removed once used, or a later confirm screen would add the
        // accessory again.
        assertNull(RxBus.map[AddExtraGoodsEvent::class.java.name])
    }

    @Test
    fun aHistoryPageThatFailsShowsItsErrorAndIsAskedForAgain() {
        logIn()
        val list = server.store.getAsJsonArray("orders")
        val done = orders().first { it["state"].asInt == 7 }
        // 15 copies of a finished order, with ids 900 to 914, give 16 finished orders in all.
        repeat(15) { list.add(done.deepCopy().apply { addProperty("order_id", 900 + it) }) }
        val h = open<OrderHistoryActivity>(Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity::class.java))
        val rv = all(h.window.decorView, RecyclerView::class.java).first()
        assertTrue(settle { rv.adapter!!.itemCount == 16 })
        // The layout manager keeps its page listener private, so it is read by reflection to
        // trigger paging without scrolling.
        val pager = ViewPagerLayoutManager::class.java.getDeclaredField("listener").apply { isAccessible = true }
                .get(rv.layoutManager) as ViewPagerLayoutManager.OnPageChangeListener
        list.add(0) // an entry the server can't read: the next page fails
        // Selecting page 14 makes the history ask for its next page. With the unreadable entry in
        // place, that request fails with a server-error toast.
        pager.onPageSelected(14)
        assertTrue(settle { toast()?.startsWith("服务器错误") == true })
        list.remove(list.size() - 1)
        pager.onPageSelected(14)
        // After the bad entry is removed, the same page selection is tried again, and the list
        // grows from 16 to 17 items.
        assertTrue(settle { rv.adapter!!.itemCount == 17 })
    }

    @Test
    fun aHistoryRowOfAnOrderOnItsWayShowsItsExpress() {
        logIn()
        val h = open<OrderHistoryActivity>(Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity::class.java))
        val ui = FinishedOrderItemUI(h)
        val row = row(ui, h)
        // Binds a row built outside any list to the single order in state 6, fetched straight from
        // the API.
        ui.data = unpack(Apis.api.orderList(UIM.uid, 1, 10, 6).blockingFirst()).single()
        tap(find(row, "查看物流"))
        assertEquals(ExpressInfoActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
    }

    @Test
    fun theHistoryListsFinishedOrdersWithTheirSums() {
        logIn()
        // Turning order 5 into state 7 makes it finished, so the history now shows it next to the
        // stub's finished order.
        orders().first { it["order_id"].asInt == 5 }.addProperty("state", 7)
        OrdersActivity.start(0)
        val a = next<OrdersActivity>()
        tap(icon(a, R.mipmap.ic_clock))
        val h = next<OrderHistoryActivity>()
        assertTrue(settle { "¥ 700.00" in texts(h) })
        assertTrue(texts(h).containsAll(listOf("已完成", "2 件", "真丝印花连衣裙", "经典链条手提包", "立即租用")))
        tap(h, "真丝印花连衣裙")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, intent.component!!.className)
    }
}
