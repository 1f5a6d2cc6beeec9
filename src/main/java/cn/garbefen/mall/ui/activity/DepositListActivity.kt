/*
 * Shows the current user's deposit records as a paged list that the user can pull to refresh or
 * scroll to extend. MUI builds the screen and sends the list view's refresh and load-more
 * callbacks to refresh() and loadMore(). Both methods fetch pages of limit rows from
 * Apis.api.depositList on an IO thread and handle the result on the main thread, tied to the
 * activity's lifecycle. They share page, loading and the data list held in MUI.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.Deposit
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.DepositItemUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.getDpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack

import com.jude.easyrecyclerview.EasyRecyclerView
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
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

/**
 * 我的押金
 */
class DepositListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // The second argument also asks the list to call its refresh listener, which is refresh(),
        // so the first page loads as soon as the screen opens.
        ui.rv.setRefreshing(true, true)
    }

    /**
     * Reads and writes go straight through to MUI.data, so a change here also refreshes the
     * adapter.
     */
    private var data: List<Deposit>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    /**
     * Counts the pages loaded so far. It is 0 before the first successful load.
     */
    private var page = 0
    private var loading = false

    fun loadMore() {
        if (loading) return
        loading = true
        // Asks for the page after the last one loaded. page only moves forward on success, so a
        // failed request asks for the same page again next time.
        Apis.api.depositList(UIM.uid, page + 1, limit).subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    page++
                    data = if (data == null) it else data!! + it
                    loading = false
                    // A short page means the server has no more rows. With limit 20, a page of 7
                    // stops the load-more footer.
                    if (it.size < limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    onError(it)
                    loading = false
                    // After an error the footer is switched to its no-more state, so scrolling no
                    // longer retries until a refresh.
                    ui.mAdapter.setNoMore(null)
                    ui.rv.setRefreshing(false)
                })
    }

    fun refresh() {
        // Skips a refresh while a refresh or load-more is running; loading is cleared on both
        // success and error.
        if (loading) return
        loading = true
        Apis.api.depositList(UIM.uid, 1, limit).subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // Starts over at page 1 and replaces the list instead of appending, so the
                    // next loadMore asks for page 2.
                    page = 1
                    data = it
                    loading = false
                    if (it.size < limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    onError(it)
                    loading = false
                    ui.rv.setRefreshing(false)
                })
    }

    /**
     * Created with the activity object, so it already exists when onCreate calls setContentView.
     */
    private val ui = MUI()

    class MUI : AnkoComponent<DepositListActivity> {

        var data: List<Deposit>? = null
            set(value) {
                field = value
                // A null value is stored but not passed to the adapter, which keeps its rows.
                if (value != null) mAdapter.setData(value)
            }
        lateinit var rv: EasyRecyclerView
        lateinit var mAdapter: AnkoAdapter<Deposit>

        override fun createView(ui: AnkoContext<DepositListActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                // Kept as an Activity so the back button can finish the screen.
                val owner: Activity = ui.owner
                // title bar with a back button
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("押金使用详情") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams { centerInParent() }
                    imageView(R.drawable.ic_arrow_back_black_24dp) {
                        backgroundResource = R.drawable.bg_ripple_icon
                        val dp = getDp(8)
                        setPadding(dp, dp, dp, dp)
                        onClick { owner.finish() }
                    }.lparams { centerVertically() }
                    // elevation is only available from Lollipop (API 21), so older devices get a
                    // flat title bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = getDpf(1.6f)
                    }
                }.lparams(matchParent, getDp(48))

                rv = ankoView({ EasyRecyclerView(it) }, 0) {
                    setLayoutManager(LinearLayoutManager(ui.ctx))
                    // data is still null while the view is built, so the adapter starts empty.
                    mAdapter = AnkoAdapter(ui.ctx, data ?: emptyList()) { DepositItemUI(ui.owner) }
                    setRefreshListener(ui.owner::refresh)
                    mAdapter.setMore(R.layout.layout_loading, ui.owner::loadMore)
                    setAdapter(mAdapter)
                }.lparams(matchParent, matchParent)
            }

        }
    }

    companion object {
        /**
         * Page size for each request. A page with fewer rows than this marks the end of the list.
         */
        const val limit = 20

        fun start() {
            // Uses the global context, not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // Android to allow the start.
            val intent = globalContext.intentFor<DepositListActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }
}
