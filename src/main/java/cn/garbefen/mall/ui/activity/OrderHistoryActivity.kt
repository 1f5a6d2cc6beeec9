/*
 * Shows the current user's finished orders as a horizontally paged, snapping list, topped by a
 * header with the item count and total price. Two requests start in onCreate: the summary fills
 * the header, and refresh loads the first page of orders. The activity keeps the paging state
 * (page, loading). It pushes each result into MUI through the orders property, whose setter
 * rebuilds the adapter with a trailing footer item. MPageListener gets the pager's selected
 * position, asks for the next page when the pager nears the end, and scrolls back when the pager
 * rests on the footer.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.OrderSum
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.FinishedOrderItemUI
import cn.garbefen.mall.ui.fragment.IPagerAdapter
import cn.garbefen.mall.ui.view.ScrollInScrollViewOnTouchListener
import cn.garbefen.mall.ui.view.vp.OrderScaleLayoutManager
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import cn.garbefen.mall.util.ext.unpack

import com.leochuan.CenterSnapHelper
import com.leochuan.ViewPagerLayoutManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderHistoryActivity : BaseActivity() {
    /**
     * Sent as the last argument of every orderList request, and compared with 5 by MUI when it
     * builds each order row.
     */
    val type = 7
    private val ui = MUI()

    /**
     * Page size; a response with fewer than 15 items is taken as the last page.
     */
    private val count = 15
    /**
     * Number of the last page loaded successfully; it stays 0 until refresh succeeds.
     */
    private var page = 0

    /**
     * Kept only in MUI, so every assignment runs MUI's setter and redraws the adapter.
     */
    private var orders: List<OrderListItem>?
        get() = ui.orders
        set(value) {
            ui.orders = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any request completes, because the callbacks write into MUI's lateinit
        // views.
        ui.setContentView(this)

        // Runs alongside the list request and only fills the header; on error the header keeps its
        // "0 件" and "¥ 0" defaults.
        Apis.api.orderSumInfo(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ data ->
                    ui.dataHeader = data
                }, ::onError)

        refresh()
    }

    /**
     * Shared by refresh and nextPage so that only one orderList request is pending at a time; both
     * callbacks of each request clear it.
     */
    private var loading = false

    private fun refresh() {
        // Without a user nothing is requested, and the list stays null, so the setter never
        // changes visibilities.
        if (UIM.user == null) return
        if (loading) return
        loading = true
        // Always asks for page 1 and replaces the whole list.
        Apis.api.orderList(UIM.uid, 1, count, type)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ data ->
                    page = 1

                    // Must be set before orders, because the setter reads hasMore to build the
                    // footer; for example, 15 items gives true and 9 gives false.
                    ui.hasMore = data.size >= count
                    orders = data

                    loading = false
                }, { e ->
                    ui.hasMore = false
                    // hasMore was cleared just above, so the re-applied list gets a footer without
                    // the image, and nextPage does nothing until a later refresh succeeds.
                    loading = false
                    onError(e)

                    // re-apply the current list so the adapter drops the loading footer
                    orders = orders
                    // Position orders.size is the footer, so with 30 orders a pager resting at 30
                    // is moved back to 29.
                    val lm = ui.lm
                    if (orders != null && lm.currentPosition >= orders!!.size)
                        lm.smoothScrollToPosition(ui.rv, null, orders!!.size - 1)
                })
    }

    /**
     * Called only from the page listener; does nothing while a request is pending or once the last
     * page has arrived.
     */
    private fun nextPage() {
        if (loading || !ui.hasMore) return
        loading = true
        // page is advanced only on success, so a failed request is retried with the same page
        // number.
        Apis.api.orderList(UIM.uid, page + 1, count, type)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ data ->
                    page++

                    ui.hasMore = data.size >= count
                    // Appends to the loaded list, or uses the page alone when nothing was loaded;
                    // 15 plus 15 gives 30 orders, with the footer at index 30.
                    orders = orders?.plus(data) ?: data

                    loading = false
                }, { e ->
                    // hasMore stays as it was, so the failed page is asked again when the pager next
                    // reaches the end.
                    loading = false
                    onError(e)

                    // re-apply the current list
                    orders = orders
                    val lm = ui.lm
                    // Same pull-back from the footer as in refresh.
                    if (orders != null && lm.currentPosition >= orders!!.size)
                        lm.smoothScrollToPosition(ui.rv, null, orders!!.size - 1)
                })
    }

    /**
     * Header texts are built by string templates rather than resources.
     */
    @SuppressLint("SetTextI18n")
    class MUI : AnkoComponent<Activity> {
        /**
         * The adapter always holds one more item than this list, so adapter positions equal to its
         * size are the footer; assigning null leaves the adapter and the visibilities untouched.
         */
        var orders: List<OrderListItem>? = null
            set(value) {
                field = value
                if (value != null) {
                    // footer item that shows a loading image while more pages are available
                    val footer = OrderListItem(
                            goods_image = if (hasMore) "http://img.lanrentuku.com/img/allimg/1212/5-121204193R5-50.gif" else "")
                    // The footer gets the image string only while hasMore is true, and an empty
                    // string otherwise.
                    mAdapter.setData(value + footer)
                    // The empty text and the list are shown one at a time, switched by whether the
                    // list is empty.
                    if (value.isEmpty())
                        mEmpty.visibility = View.VISIBLE
                    else mEmpty.visibility = View.GONE

                    if (value.isNotEmpty()) rv.visibility = View.VISIBLE
                    else rv.visibility = View.GONE
                }
            }
        /**
         * Written by the activity before each assignment of orders, so the footer reflects the
         * latest response.
         */
        var hasMore = false

        /**
         * Assigning null keeps the previous header text.
         */
        var dataHeader: OrderSum? = null
            set(value) {
                field = value
                if (value != null) {
                    tvAmount.text = "¥ ${value.sum_price}"
                    // A count of 3 shows as "3 件".
                    tvCount.text = "${value.count} 件"
                }
            }

        lateinit var rv: RecyclerView
        lateinit var lm: OrderScaleLayoutManager
        lateinit var mAdapter: AnkoAdapter<OrderListItem>
        private lateinit var mEmpty: View
        private lateinit var tvCount: TextView
        private lateinit var tvAmount: TextView

        /**
         * Builds a title bar, the two-column header, and a scroll view holding a frame in which
         * the empty text and the list overlap.
         */
        override fun createView(ui: AnkoContext<Activity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                relativeLayout {
                    backgroundColor = Color.WHITE

                    textView("已完成") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams { centerInParent() }

                    imageView(R.drawable.ic_arrow_back_black_24dp) {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        // owner is the hosting activity, so this closes the screen.
                        onClick { owner.finish() }
                    }.lparams {
                        centerVertically()
                    }

                    // Elevation exists only from API 21, so older devices get a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)

                // isFillViewport together with the weighted space below stretches the content to
                // the full height.
                scrollView {
                    isFillViewport = true
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp

                            tvCount = item("租用件数", "0 件")
                            tvAmount = item("总价格", "¥ 0")
                        }.lparams(matchParent)

                        frameLayout {
                            mEmpty = textView("暂时没有订单")
                                    .lparams { gravity = Gravity.CENTER }

                            rv = recyclerView {
                                // orders is normally still null here, so the adapter starts empty;
                                // the casts of owner require MUI to be used only by
                                // OrderHistoryActivity.
                                mAdapter = AnkoAdapter(ui.ctx, orders ?: emptyList(), { FinishedOrderItemUI(
                                        owner as BaseActivity, (owner as OrderHistoryActivity).type == 5)
                                })

                                // One listener instance serves both the page-change callbacks and
                                // the touch listener.
                                val mListener = (owner as OrderHistoryActivity).MPageListener()
                                lm = OrderScaleLayoutManager(ui.ctx, (-24).dp)
                                with(lm) {
                                    setOnPageChangeListener(mListener)
                                }

                                setOnTouchListener(ScrollInScrollViewOnTouchListener(mListener))
                                layoutManager = lm
                                adapter = mAdapter
                                // Snaps so that one order sits centred, which is what produces
                                // onPageSelected positions.
                                CenterSnapHelper().attachToRecyclerView(this)
                                isHorizontalScrollBarEnabled = false
                                overScrollMode = View.OVER_SCROLL_NEVER
                            }.lparams(matchParent, wrapContent)

                        }

                        space().lparams(0, 0, 1f)
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent)
            }
        }

        /**
         * Adds a column with zero width and weight 1, so the two header items split the row
         * equally, and returns the value TextView for later updates.
         */
        private fun _LinearLayout.item(label: String, default: String): TextView {
            lateinit var t: TextView
            verticalLayout {
                gravity = Gravity.CENTER

                textView(label) {
                    textSize = 14f
                    textColor = c33
                }.lparams()

                t = textView(default) {
                    textSize = 16f
                    textColor = colorAccent

                    singleLineTruncateAtEnd()
                }.lparams()

            }.lparams(0, wrapContent, 1f)
            return t
        }
    }

    /**
     * Inner so that it can read the activity's ui and orders and call nextPage.
     */
    private inner class MPageListener : ViewPagerLayoutManager.OnPageChangeListener,
            IPagerAdapter {
        override fun recheckCurrentPage() {
            // Reruns the selection logic for the page that is already current.
            onPageSelected(ui.lm.currentPosition)
        }

        override fun onPageSelected(position: Int) {
            orders.apply {
                if (this != null) {
                    // Prefetches within two of the end: with 15 orders, positions 13 to 15 call
                    // nextPage; with no more pages, resting on the footer scrolls back to the last
                    // order.
                    if (ui.hasMore && position >= this.size - 2) {
                        nextPage()
                    } else if (position >= this.size) ui.lm.smoothScrollToPosition(ui.rv, null, this.size - 1)
                }
            }
        }

        /**
         * Scroll state changes are ignored.
         */
        override fun onPageScrollStateChanged(state: Int) {}
    }

    companion object {
        /**
         * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed to
         * launch an activity.
         */
        fun start() = with(globalContext) {
            startActivity(intentFor<OrderHistoryActivity>()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
