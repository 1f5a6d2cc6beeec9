/*
 * Shows one tab of the user's order list, which tab being set by the "i" argument, as a
 * horizontally snapping card pager. refresh() and nextPage() fetch pages of `count` orders from
 * Apis.api off the main thread and write them through `orders` into OrdersFragmentUI. That setter
 * rebuilds the adapter and calls MPageListener.recheckCurrentPage(). When the current card nears
 * the end of the list, the listener calls nextPage(), so loading continues as the user swipes. The
 * shared `loading` flag lets only one request run at a time, and the RxBus events reload page one.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.model.RefreshOrdersEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.OrderItemUI
import cn.garbefen.mall.ui.component.OrderTitleDetailUI
import cn.garbefen.mall.ui.view.ScrollInScrollViewOnTouchListener
import cn.garbefen.mall.ui.view.vp.OrderScaleLayoutManager
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack

import com.leochuan.CenterSnapHelper
import com.leochuan.ViewPagerLayoutManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class OrdersFragment : BaseFragment() {

    companion object {
        fun newInstance(i: Int): OrdersFragment {
            return OrdersFragment().withArguments("i" to i)
        }
    }

    /**
     * Returns null when no arguments were set, so the header `when` below falls to its empty else
     * branch.
     */
    private val index get() = arguments?.getInt("i")

    /**
     * Has no backing field and goes through ui.orders, so every assignment, even a
     * self-assignment, runs the UI setter's adapter rebuild.
     */
    private var orders: List<OrderListItem>?
        get() = ui.orders
        set(value) {
            ui.orders = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back from the activity to the context to the application-wide context, so the view
        // can be built even before the fragment is attached.
        val ctx = act ?: context ?: globalContext
        return ui.createView(AnkoContext.create(ctx, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refresh()

                AndroidSchedulers.mainThread().also { s ->
                    RxBus.subject.ofType(PaymentResultEvent::class.java)
                            .observeOn(s)
                            .bindToLifecycle(this)
                            .subscribeSilent({
                                // Reloads only after a successful payment for which
                                // PayUtils.lastPaymentFrom is 1; other payment results are
                                // ignored.
                                if (it.success && PayUtils.lastPaymentFrom == 1) {
                                    refresh()
                                }
                            })
                }
                AndroidSchedulers.mainThread().also { s ->
                    RxBus.subject.ofType(RefreshOrdersEvent::class.java)
                            .observeOn(s)
                            .bindToLifecycle(this)
                            .subscribeSilent({
                                refresh()
                            })
                }

    }

    /**
     * Page size sent to the server; a reply this long is taken to mean that more pages may follow.
     */
    private val count = 15
    private var page = 0
    /**
     * Shared by refresh() and nextPage(), so a reload is skipped while a next-page request is
     * still in flight, and the reverse.
     */
    private var loading = false
    private val ui = OrdersFragmentUI()
    /**
     * Maps the tab index to the order type sent to the server, for example index 3 gives 6 and
     * index 4 gives 4; a missing or unknown index gives 0.
     */
    private val type get() = when (arguments?.getInt("i")) {
        0 -> 1
        1 -> 2
        2 -> 3
        3 -> 6
        4 -> 4
        5 -> 5
        6 -> 7
        else -> 0
    }

    private fun refresh() {
        // With no signed-in user nothing is requested and the current list is left as it is.
        if (UIM.user == null) return
        if (loading) return
        loading = true
        Apis.api
                .orderList(UIM.uid, 1, count, type)
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    page = 1
                    // hasMore is set before orders because the orders setter reads it to choose
                    // the trailing item's image; for example, 15 returned items with count 15
                    // gives true, and 9 gives false.
                    ui.hasMore = (it.size >= count)
                    orders = it
                    loading = false
                }, {
                    ui.hasMore = false
                    loading = false
                    // Self-assignment rebuilds the adapter now that hasMore is false, so the
                    // trailing item loses its loading picture.
                    orders = orders
                })
    }

    private fun nextPage() {
        if (loading) return
        if (!ui.hasMore) return
        loading = true
        Apis.api
                .orderList(UIM.uid, page + 1, count, type)
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    page += 1
                    ui.hasMore = (it.size >= count)
                    // Appends the new page to the list already held, or uses it alone if nothing
                    // was loaded yet.
                    orders = orders?.plus(it) ?: it
                    loading = false
                }, {
                    ui.hasMore = false
                    loading = false
                    orders = orders
                })
    }

    private class OrdersFragmentUI : AnkoComponent<OrdersFragment> {

        var orders: List<OrderListItem>? = null
            set(value) {
                field = value
                // The adapter always holds one more item than `orders`; a list of 15 orders gives
                // 16 cards, the last being the placeholder.
                if (value != null) {
                    // a trailing item shows a loading picture while more pages are available
                    mAdapter.setData(value + OrderListItem(goods_image = if (hasMore) "http://img.lanrentuku.com/img/allimg/1212/5-121204193R5-50.gif" else ""))
                    mEmpty.visibility = if (value.isEmpty()) View.VISIBLE else View.GONE
                    rv.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
                    // Re-runs page selection on the new data, so the header and paging react
                    // without waiting for a swipe.
                    mPageListener.recheckCurrentPage()
                }
            }

        var hasMore = false

        lateinit var mHeaderUI: OrderTitleDetailUI
        lateinit var mAdapter: AnkoAdapter<OrderListItem>
        lateinit var rv: RecyclerView
        private lateinit var mEmpty: View

        lateinit var mPageListener: MPageListener
        lateinit var lm: OrderScaleLayoutManager

        override fun createView(ui: AnkoContext<OrdersFragment>): View = with(ui) {
            // Builds each card's view with the owning fragment and its activity, which must be
            // attached; the flag is true only when type is 5, that is, tab index 5.
            mAdapter = AnkoAdapter(ctx, orders.orEmpty(), {
                        val f = owner
                        OrderItemUI(f, f.act!!, f.type == 5)
                    })
            verticalLayout {
                scrollView {
                    isFillViewport = true
                    verticalLayout {
                        // Tabs 1 to 5 get a title and detail text for the header; tabs 0 and 6 and
                        // unknown indexes get empty strings.
                        val (title, detail) = when (owner.index) {
                            0 -> "" to ""
                            1 -> "待付款" to "心动了，就带我回家吧！"
                            2 -> "待发货" to "一个人在等，是一种守望，一种守候。"
                            3 -> "待签收" to "一个人在等，是一种境界，一种优雅。"
                            4 -> "待归还" to "暂时的分开，并不意味着不会再相见。"
                            5 -> "待评价" to "有些话，不是一想而过，而是记在心里。"
                            6 -> "" to ""
                            else -> "" to ""
                        }
                        mHeaderUI = OrderTitleDetailUI(title, detail)
                        mHeaderUI.createView(AnkoContext.createDelegate(this))
                        frameLayout {
                            mEmpty = textView("暂时没有订单") {
                            }.lparams(wrapContent, wrapContent) {
                                gravity = Gravity.CENTER
                            }
                            rv = recyclerView {
                                // Created before the layout manager so the same listener serves
                                // page changes, touches and recheckCurrentPage().
                                mPageListener = owner.MPageListener()
                                lm = OrderScaleLayoutManager(ui.ctx, (-24).dp)
                                lm.setOnPageChangeListener(mPageListener)
                                setOnTouchListener(ScrollInScrollViewOnTouchListener(mPageListener))
                                layoutManager = lm
                                adapter = mAdapter
                                CenterSnapHelper().attachToRecyclerView(this)
                                isHorizontalScrollBarEnabled = false
                                this.overScrollMode = View.OVER_SCROLL_NEVER
                            }.lparams(matchParent, wrapContent)
                        }
                        // Takes up the leftover height, which isFillViewport makes available, so
                        // the header and pager stay at the top.
                        space().lparams(0, 0, 1f)
                    }
                }.lparams(matchParent, matchParent)
            }
        }
    }

    /**
     * Inner class so it can read the fragment's orders and ui and call nextPage().
     */
    private inner class MPageListener : ViewPagerLayoutManager.OnPageChangeListener, IPagerAdapter {
        override fun recheckCurrentPage() {
            onPageSelected(ui.lm.currentPosition)
        }
        override fun onPageScrollStateChanged(state: Int) {
        }
        override fun onPageSelected(position: Int) {
            val o = orders
            if (o != null) {
                if (position < o.size)
                    // Any position past the real orders is the placeholder card, which clears the
                    // header.
                    ui.mHeaderUI.data = o[position]
                else ui.mHeaderUI.data = null
                // Loads early when the user is within two cards of the last order; for example,
                // with 15 orders, position 13 triggers nextPage().
                if (ui.hasMore && position >= o.size - 2) {
                    nextPage()
                }  else  if (position >= o.size) {
                    // With no more pages, landing on the placeholder (position 15 of 15 orders)
                    // scrolls back to the last real card, index 14.
                    ui.lm.smoothScrollToPosition(ui.rv, null, o.size - 1)
                }
            }
        }
    }
}
