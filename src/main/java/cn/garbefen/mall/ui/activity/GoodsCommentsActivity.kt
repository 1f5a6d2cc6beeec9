/*
 * Shows the comments for one goods id as a list loaded in pages of limit entries from
 * Apis.api.goodsComments. The activity keeps the paging state (the loading flag and the last
 * loaded page), while MUI builds the title bar and the EasyRecyclerView and holds the adapter and
 * the current list. Swipe-to-refresh calls refresh, which reloads page 1 and replaces the list.
 * The adapter's load-more footer calls loadMore, which fetches the next page and appends it. Both
 * calls check and set the same loading flag, and a page shorter than limit stops further loading.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.Comment
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CommentItemUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.OnLoadMoreListenerWrapper
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.jsonLog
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
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class GoodsCommentsActivity : BaseActivity() {
    companion object {
        const val limit = 20
        /**
         * globalContext is used instead of a calling activity, so FLAG_ACTIVITY_NEW_TASK is added,
         * as Android requires when starting an activity from a context that is not an Activity.
         */
        fun start(gid: Int) {
            val context = globalContext
            val intent = context.intentFor<GoodsCommentsActivity>("gid" to gid)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Set before each request and cleared in both the success and error callbacks, so a second
     * refresh or loadMore is ignored while one is pending.
     */
    private var loading = false
    /**
     * Number of the last page loaded successfully; 0 means none, so the first loadMore asks for
     * page 1.
     */
    private var page = 0

    /**
     * Read from the intent on every access; -1 when the extra is missing.
     */
    private val gid: Int
        get() = intent.getIntExtra("gid", -1)
    /**
     * Delegates to ui.data, so assigning a list also hands it to the adapter.
     */
    private var data: List<Comment>?
        get() = ui.data
        set(value) {
            ui.data = value
        }


    /**
     * Created with the activity, but its lateinit rv and mAdapter exist only after setContentView
     * in onCreate.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // finish does not return from onCreate, so the next line still runs.
        if (gid == -1) finish()
        ui.rv.setRefreshing(true, true)
    }

    fun loadMore() {
        if (loading) return
        loading = true
        // Asks for page + 1; after a refresh page is 1, so this fetches page 2.
        Apis.api.goodsComments(gid, page + 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    page++
                    data = if (data == null) it else data!! + it
                    loading = false
                    // A short page, such as 7 of 20, is taken as the last one, so the footer stops
                    // asking for more.
                    if (it.size < limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    onError(it)
                    loading = false
                    // The failed page is not counted, so page is unchanged for the next attempt.
                    ui.mAdapter.setNoMore(null)
                    ui.rv.setRefreshing(false)
                })
    }

    fun refresh() {
        if (loading) return
        loading = true
        Apis.api.goodsComments(gid, 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // Resets paging so the next loadMore fetches page 2, and drops any pages that
                    // were appended earlier.
                    page = 1
                    data = it
                    loading = false
                    if (it.size < limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    onError(it)
                    loading = false
                    // On error the list already shown is kept.
                    ui.rv.setRefreshing(false)
                })
    }

    private class MUI : AnkoComponent<GoodsCommentsActivity> {
        var data: List<Comment>? = null
            set(value) {
                field = value
                L.w("data: ${value.jsonLog}")
                value?.let { mAdapter.setData(it) }
            }

        lateinit var mAdapter: AnkoAdapter<Comment>
        lateinit var rv: EasyRecyclerView

        override fun createView(ui: AnkoContext<GoodsCommentsActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                lateinit var tv: TextView
                relativeLayout {
                    backgroundColor = Color.WHITE
                    tv = textView("全部评论") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick { owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // Elevation exists only from API 21, so older devices skip the header shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)
                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    setLayoutManager(LinearLayoutManager(ui.ctx))
                    // data is normally still null while the view is built, so the adapter starts
                    // with an empty list.
                    mAdapter = AnkoAdapter(ui.ctx, data.orEmpty(), { CommentItemUI() })
                    // Reaching the footer calls owner.loadMore; stopMore and setNoMore in the
                    // activity turn this footer off.
                    mAdapter.setMore(R.layout.layout_loading, OnLoadMoreListenerWrapper(owner::loadMore))
                    setAdapter(mAdapter)
                    setRefreshListener(SwipeRefreshLayout.OnRefreshListener { owner.refresh() })
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                }.lparams(matchParent, matchParent)
            }
        }

    }
}
