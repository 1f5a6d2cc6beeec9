/*
 * Shows a paged list in a grid under a title bar with a back button, filled from the `query` that
 * a subclass supplies. `MUI` builds the layout and wires two triggers: the adapter's load-more
 * calls `loadMoreInternal`, and the recycler's pull-to-refresh calls `onRefreshInternal`. Both run
 * `query` on the io scheduler and pass the response through `unpack`. They then update `page` and
 * `data` on the main thread, bound to the activity lifecycle. `onCreate` must build the content
 * first, since `ui.rv` and `ui.tvTitle` are lateinit and only assigned in `createView`.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.support.v7.widget.GridLayoutManager

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.CommonHeaderItem
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.unpack

import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

abstract class AbsRefreshingActivity<T> : BaseActivity() {

    /**
     * Page size sent to query; a returned page shorter than this counts as the last one and stops
     * load-more.
     */
    protected open val limit = 20

    /**
     * Read by both the GridLayoutManager and the adapter's span lookup, so the two agree on the
     * column count.
     */
    protected open val spanCount = 2

    // default is null
    open val headerUI: AbsAnkoComponent<*>? = null

    /**
     * Forwards to ui.data, whose setter pushes any non-null list into mAdapter; assigning null
     * leaves the adapter's items in place.
     */
    var data: List<T>?
        get() = ui.data
        set(value) { ui.data = value }

    abstract val mAdapter: AnkoAdapter<T>

    /**
     * Last page loaded successfully; starts at 0, so a first load-more asks for page 1.
     */
    private var page = 0

    protected val ui: MUI = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // Must come after setContentView, because rv only exists once the view is created.
        ui.rv.setRefreshing(true, true)
    }

    abstract fun query(page: Int, limit: Int): Observable<RespWrapper<List<T>>>

    protected abstract val pageTitle: String?

    fun loadMoreInternal() {

        // page only advances in the success handler, so after a failure the next load-more asks
        // for the same page again; with page 2 loaded, this requests page 3.
        query(page + 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    // On error the spinner stops and the no-more footer is shown, so the failing
                    // load does not keep retriggering.
                    ui.rv.setRefreshing(false)
                    mAdapter.stopMore()
                }
                .doOnNext {
                    ui.rv.setRefreshing(false)
                }
                .ss { ps ->
                    page++
                    when (data) {
                        null -> data = ps
                        else -> data = data!! + ps
                    }
                    // With limit 20, a page of 7 items shows the no-more footer.
                    if (ps.size < limit)
                        mAdapter.stopMore()
                }
    }

    protected open fun onRefresh() {

    }

    fun onRefreshInternal() {
        // The subclass hook runs before the first page is requested.
        onRefresh()

        // Refresh always restarts at page 1 and replaces data, dropping any later pages that were
        // loaded before.
        query(1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    ui.rv.setRefreshing(false)
                    mAdapter.stopMore()
                }
                .doOnNext {
                    ui.rv.setRefreshing(false)
                }
                .ss { ps ->
                    page = 1
                    data = ps
                    if (ps.size < limit)
                        mAdapter.stopMore()
                }
    }

    protected inner class MUI: AnkoComponent<AbsRefreshingActivity<T>> {

        lateinit var rv: EasyRecyclerView

        lateinit var tvTitle: TextView

        /**
         * The only path from loaded pages to mAdapter; the activity's data property reads and
         * writes here.
         */
        var data: List<T>? = null
            set(value) {
                field = value
                if (value != null) {
                    mAdapter.setData(value)
                }
            }

        override fun createView(ui: AnkoContext<AbsRefreshingActivity<T>>): View = ui.apply {
            val context = ui.owner
            // Read once when the view is built; a later change to pageTitle does not update
            // tvTitle.
            val title = pageTitle

            verticalLayout {
                backgroundColor = Color.WHITE

                relativeLayout {
                    backgroundColor = Color.WHITE

                    tvTitle = textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                        text = title
                    }.lparams(wrapContent, wrapContent) {
                        centerInParent()
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon

                        val padding = 8.dp
                        setPadding(padding, padding, padding, padding)
                        // The back arrow behaves like the system back button on the owning
                        // activity.
                        onClick {
                            context.onBackPressed()
                        }
                        imageResource = R.drawable.ic_arrow_back_black_24dp

                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf

                }.lparams(matchParent, 48.dp)

                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {

                    val gridLayoutManager = GridLayoutManager(ui.ctx, spanCount)
                    setLayoutManager(gridLayoutManager)

                    // A header row is added only when a subclass overrides headerUI with a
                    // non-null component.
                    headerUI?.run { mAdapter.addHeader(CommonHeaderItem(this)) }

                    // Reaching the loading footer calls loadMoreInternal; after stopMore the
                    // layout_null footer is shown instead.
                    mAdapter.setMore(R.layout.layout_loading, ui.owner::loadMoreInternal)
                    mAdapter.setNoMore(R.layout.layout_null)

                    // Pull-to-refresh goes through onRefreshInternal, which calls the onRefresh
                    // hook and then reloads page 1.
                    setRefreshListener(ui.owner::onRefreshInternal)

                    // Set before the adapter is attached, using the same spanCount as the layout
                    // manager.
                    gridLayoutManager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(spanCount)

                    adapter = mAdapter
                }.lparams(matchParent, matchParent)
            }
        }.view
    }
}
