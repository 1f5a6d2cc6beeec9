/*
 * Shows a goods search screen: a back button, a keyword field and a search button above a
 * two-column pull-to-refresh grid. Typing only updates kw, while submit copies it into kwLast and
 * starts a refresh, so every request uses the last submitted keyword. onRefresh fetches page 1 and
 * replaces the list, and loadMore, triggered by the adapter's loading footer, fetches the next
 * page and appends it. Both requests run on the io scheduler, deliver on the main thread, are
 * bound to the activity lifecycle and clear the spinner on result or error. MUI builds the views
 * and owns the adapter and list, which the activity reaches through data.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.SearchParam
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import android.support.v7.widget.GridLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onEditorAction
import org.jetbrains.anko.sdk25.coroutines.textChangedListener

class SearchActivity : BaseActivity() {

    /**
     * Keyword sent with every request; it changes only in onCreate and submit, so unsubmitted
     * edits never mix into paging.
     */
    private var kwLast: String? = null
    private val ui = MUI()
    /**
     * Last page loaded; set back to 1 on a successful refresh and raised only after a successful
     * load-more, so a failed load-more asks for the same page again.
     */
    private var page = 1 // 默认page为1
    private val pageSize = 20
    /**
     * Live text of the search field, set on every change; it stays null until typing when no "kw"
     * extra was passed.
     */
    private var kw: String? = null

    /**
     * Reads and writes go through ui.data, so assigning here also refreshes the adapter.
     */
    private var data: List<GoodsCommon>?
        get() = ui.data
        set(value) {
            ui.data = value
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: ui.rv and ui.mAdapter are lateinit and only exist after createView has
        // run.
        ui.setContentView(this)
        kw = this.intent.getStringExtra("kw")
        kwLast = kw
        // The second argument asks EasyRecyclerView to also call its refresh listener, which runs
        // onRefresh and performs the first search.
        ui.rv.setRefreshing(true, true)
    }

    /**
     * Called by the keyboard search action and the search button; the query itself runs in
     * onRefresh through the refresh listener.
     */
    fun submit() {
        kwLast = kw
        ui.rv.setRefreshing(true, true)
    }

    fun loadMore() {
        // Requests page + 1 without changing page, so page only advances when the response
        // arrives.
        Apis.api.search(SearchParam(page = page + 1, count = pageSize, goods_name = kwLast))
                .subscribeOn(Schedulers.io())
                .map(::unpack)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError{ui.rv.setRefreshing(false);ui.mAdapter.stopMore()}
                .doOnNext { this.ui.rv.setRefreshing(false) }
                .subscribe({
                    // Runs only on success.
                    this.page++
                    when {
                        // The first load-more before any refresh result starts the list; later
                        // pages are concatenated into a new list.
                        this.data == null -> this.data = it
                        else -> this.data = this.data!! + it
                    }
                    // The footer stops when a page has fewer than pageSize - 1 items: with
                    // pageSize 20, 18 items stop it and 19 items keep it.
                    if (it.size < pageSize - 1) this.ui.mAdapter.stopMore()
                }, ::onError)
    }

    fun onRefresh() {
        Apis.api.search(SearchParam(page = 1, count = pageSize, goods_name = kwLast))
                .subscribeOn(Schedulers.io())
                .map(::unpack)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError{ui.rv.setRefreshing(false);ui.mAdapter.stopMore()}
                .doOnNext { this.ui.rv.setRefreshing(false) }
                .subscribe({
                    // Resets paging only on success; on error page keeps its old value.
                    this.page = 1
                    this.data = it
                    // Same threshold as loadMore, so a short first page hides the loading footer.
                    if (it.size < pageSize - 1) this.ui.mAdapter.stopMore()
                }, ::onError)
    }

    private class MUI : AnkoComponent<SearchActivity> {

        /**
         * Setting null leaves the adapter showing its previous rows.
         */
        var data: List<GoodsCommon>? = null
            set(value) {
                field = value
                if (value != null) mAdapter.setData(value)
            }
        lateinit var mAdapter: AnkoAdapter<GoodsCommon>
        lateinit var rv: EasyRecyclerView
        override fun createView(ui: AnkoContext<SearchActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        val p8 = 8.dp
                        setPadding(p8, p8, p8, p8)
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
                        // ui.owner is the SearchActivity this component was set on.
                        onClick { ui.owner.finish() }
                    }
                    editText {
                        hint = "搜索"
                        backgroundResource = R.drawable.bg_search_bar
                        // Only stores the text; no search runs until submit.
                        textChangedListener { afterTextChanged { ui.owner.kw = it.toString() } }
                        textSize = 14f
                        setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.nav_search, 0, 0, 0)
                        compoundDrawablePadding = 8.dp
                        imeOptions = EditorInfo.IME_ACTION_SEARCH
                        inputType = InputType.TYPE_CLASS_TEXT
                        // Accepts both the IME search action and a hardware Enter key event.
                        onEditorAction { _, actionId, event ->
                            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                                //点击搜索要做的操作
                                ui.owner.submit()
                            }
                        }
                        horizontalPadding = 8.dp
                        verticalPadding = 4.dp
                        layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f).apply {
                            horizontalMargin = 8.dp
                        }
                    }
                    textView("搜索") {
                        textSize = 12f
                        textColor = c33
                        gravity = Gravity.CENTER
                        horizontalPadding = 12.dp
                        backgroundResource = R.drawable.bg_ripple_fff
                        layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent)
                        setOnClickListener { ui.owner.submit() }
                    }
                }

                // Assigned here so the activity can drive refresh state and the adapter after
                // setContentView.
                rv = ankoView({ EasyRecyclerView(it) }, 0) {
                    layoutManager = GridLayoutManager(ui.ctx, 2)

                    mAdapter = AnkoAdapter(ui.ctx, emptyList()) { GoodsCommonItemUI() }
                    // The loading footer calls loadMore when it comes into view.
                    mAdapter.setMore(R.layout.layout_loading,{ui.owner.loadMore()})
                    setRefreshListener { ui.owner.onRefresh() }

                    (layoutManager as GridLayoutManager).spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
                    layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)

                    adapter = mAdapter
                }

            }
        }

    }

    companion object {
        const val limit = 30

        /**
         * Uses the application-wide context, which is not an Activity, so the intent needs the
         * new-task flag to start an activity from it.
         */
        fun start(kw: String? = null) {
            globalContext.startActivity(globalContext.intentFor<SearchActivity>("kw" to kw).newTask())
        }
    }
}
