/*
 * Shows the user's browsing history as a four-column grid that is loaded page by page and grouped
 * under sticky per-day headers. HistoryActivity keeps the paging state and sends historyList
 * requests on create, on pull-to-refresh and on load-more. Each result is assigned to the data
 * property, which forwards it to MUI, whose setter regroups the whole list and hands it to the
 * adapter. setContentView has to run before any result arrives, because that setter uses the
 * adapter created in createView. A page shorter than limit tells the adapter to stop offering
 * more.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.local.HistoryItem
import cn.garbefen.mall.ui.adapter.HistoryAdapter
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.jsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack

import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.sdk25.coroutines.onClick

class HistoryActivity : BaseActivity() {
    private val ui = MUI()
    /**
     * Page size; any response with fewer than 30 items is treated as the last page.
     */
    private val limit = 30
    /**
     * Last page successfully loaded; full reloads reset it to 1 and load-more bumps it only on
     * success, so a failed request does not skip a page.
     */
    private var page = 1
    /**
     * Keeps no copy of its own; every assignment goes to MUI and so regroups and redraws the list.
     */
    private var data: List<HistoryItem>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the request, since the success path writes to ui.mAdapter, which is
        // lateinit until createView runs.
        ui.setContentView(this)
        // Only this first load is tied to a progress indicator: takeUntil ends the stream as soon
        // as the observable from UiUtils.progress emits.
        Apis.api.historyList(UIM.uid, 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .subscribe(
                        { page = 1; data = it; if (it.size < this.limit) ui.mAdapter.stopMore() },
                        ::onError
                )
    }

    /**
     * Requests page + 1 and appends it. Example: page 1 holds 30 items, page 2 returns 12, so page
     * becomes 2, data holds 42 items, and since 12 < 30 the adapter stops offering more.
     */
    fun loadMore() {
        Apis.api.historyList(UIM.uid, page + 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .subscribe(
                        {
                            page++
                            if (data == null) data = it else data = data!! + it
                            if (it.size < this.limit) ui.mAdapter.stopMore()
                        },
                        ::onError
                )
    }

    /**
     * Same request as onCreate but without the progress indicator; the result replaces the list
     * instead of extending it.
     */
    fun onRefresh() {
        Apis.api.historyList(UIM.uid, 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .subscribe(
                        { page = 1; data = it; if (it.size < this.limit) ui.mAdapter.stopMore() },
                        ::onError
                )
    }

    private class MUI : AnkoComponent<HistoryActivity> {
        var data: List<HistoryItem>? = null
            set(value) {
                field = value
                // A null list leaves the adapter's current contents as they are.
                if (value == null) return
                // Group by day, each group led by a header item
                val byDay = value.groupBy { it.getDay() }
                val finalList = mutableListOf<HistoryItem>()
                byDay.forEach {
                    // Each day is led by a header item with id -1 and the browsetime of that day's
                    // first item. groupBy keeps days in first-seen order, so A(day1), B(day1),
                    // C(day2) becomes [H1, A, B, H2, C].
                    finalList.addAll(listOf(HistoryItem(-1, it.value[0].browsetime)) + it.value)
                }
                mAdapter.setData(finalList)
            }
        /**
         * Both are assigned inside createView and must not be read before it.
         */
        lateinit var mAdapter: HistoryAdapter
        lateinit var rv: EasyRecyclerView

        override fun createView(ui: AnkoContext<HistoryActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("足迹") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick { ui.owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)
                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                    // With clipToPadding off, items scroll through the 12dp padding instead of
                    // being cut off at it.
                    recyclerView.padding = 12.dp
                    recyclerView.clipToPadding = false
                    recyclerView.clipChildren = false
                    val manager = GridLayoutManager(ui.ctx, 4)
                    setLayoutManager(manager)
                    // data is normally still null here because createView runs before any request
                    // completes, so the adapter starts empty.
                    val list = data?.groupBy { it.getDay() }?.flatMap {
                        listOf(HistoryItem(-1, it.value[0].browsetime)) + it.value
                    }
                    mAdapter = HistoryAdapter(ui.ctx, list ?: emptyList())
                    // Reaching the end of the list calls loadMore, and pull-to-refresh calls
                    // onRefresh.
                    mAdapter.setMore(R.layout.layout_loading, ui.owner::loadMore)
                    setRefreshListener(ui.owner::onRefresh)
                    setAdapter(mAdapter)
                    L.w(list.jsonLog)
                    // The sticky headers are drawn from the adapter's own header data.
                    addItemDecoration(StickyHeaderDecoration(mAdapter))
                    manager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(4)
                }.lparams(matchParent, matchParent)
            }
        }
    }

    companion object {
        fun start() {
            // globalContext is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from it.
            val context = globalContext
            context.startActivity(context.intentFor<HistoryActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
