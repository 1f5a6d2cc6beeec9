/*
 * Shows a two-column grid of goods from a paged search, topped by a header with scene, price and
 * sort selectors and a filter button. The searchParam property holds the whole query: selector
 * callbacks in MHeaderUI and GoodsCategorySelectedEvent messages from RxBus replace it with a
 * copy, and its setter refreshes the header selections and reruns page 1. Price and scene options
 * come from OutCategory and GoodsCategory values held through HawkDelegate, and are fetched from
 * Apis only when those values are null. Pull-to-refresh and the load-more footer call back into
 * onRefresh and loadMore, which share the page counter and the list held by MUI.
 */
package cn.garbefen.mall.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GoodsCategory
import cn.garbefen.mall.model.GoodsCategorySelectedEvent
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.OutCategory
import cn.garbefen.mall.model.SearchParam
import cn.garbefen.mall.model.RequestOpenDrawerEvent
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.SceneSelectorUI
import cn.garbefen.mall.ui.component.SortSelectorUI
import cn.garbefen.mall.ui.component.TextSelectorUI
import cn.garbefen.mall.util.HawkDelegate
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.space
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class Category1Fragment : BaseFragment() {
    companion object {
        /**
         * Page size sent as count on every search; a response shorter than this ends paging.
         */
        const val limit = 20

        fun newInstance(): Category1Fragment = Category1Fragment()
    }

    private val ui = MUI()
    /**
     * Backed by MUI.data, so reading and writing here goes straight to the adapter-facing list.
     */
    private var data: List<GoodsCommon>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    /**
     * Last page loaded; onRefresh and onRefreshBlock reset it to 1, and loadMore requests page + 1
     * and increments it only after a successful response.
     */
    private var page: Int = 0

    /**
     * The initializer sets the backing field directly, so no search runs when the fragment is
     * constructed.
     */
    private var searchParam: SearchParam = SearchParam(0, 0, UIM.uid)
        set(value) {
            field = value
            value.gc_id?.split(",")?.map { it.trim() }
            outCategory?.let { ui.header.ui.setOutCategory(it) }
            goodsCategory?.let { ui.header.ui.setGoodsCategory(it) }
            onRefreshBlock()
        }

    inner class MUI : AnkoComponent<Category1Fragment> {

        /**
         * A null assignment is stored but leaves the adapter unchanged; a non-null list is handed
         * whole to the adapter through setData.
         */
        var data: List<GoodsCommon>? = null
            set(value) {
                field = value
                value?.let { mAdapter.setData(it) }
            }

        lateinit var mAdapter: AnkoAdapter<GoodsCommon>
        lateinit var rv: EasyRecyclerView
        val header = MHeadItem()

        override fun createView(ui: AnkoContext<Category1Fragment>): View {
            mAdapter = AnkoAdapter(ui.ctx, emptyList(), { GoodsCommonItemUI() })
            return ui.verticalLayout {
                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    setBackgroundColor(cf2)
                    overScrollMode = ViewGroup.OVER_SCROLL_NEVER
                    // Two columns; the span lookup below is built with the same count so header
                    // and grid cells stay consistent.
                    val manager = GridLayoutManager(ui.ctx, 2)
                    setLayoutManager(manager)
                    mAdapter.addHeader(header)
                    // The load-more footer calls loadMore on the owning fragment, and
                    // pull-to-refresh calls onRefresh.
                    mAdapter.setMore(R.layout.layout_loading) { ui.owner.loadMore() }
                    setRefreshListener { ui.owner.onRefresh() }
                    adapter = mAdapter
                    manager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
                }.lparams(matchParent, matchParent)
            }
        }


    }

    inner class MHeadItem(val ui: MHeaderUI = MHeaderUI()) : RecyclerArrayAdapter.ItemView {

        override fun onCreateView(parent: ViewGroup): View {
            return ui.createView(AnkoContext.create(parent.context, parent))
        }

        /**
         * Left empty because the header content is updated by direct calls to setOutCategory and
         * setGoodsCategory, not on bind.
         */
        override fun onBindView(headerView: View?) {
        }
    }

    inner class MHeaderUI : AbsAnkoComponent<Null> {
        override var data: Null? = null;

        /**
         * Maps the chosen position to that entry's price_type; if outCategory is null or the
         * position is out of range, price_type becomes null.
         */
        private val priceSelector = TextSelectorUI({ position ->
            searchParam = searchParam.copy(price_type = outCategory?.priceRange?.getOrNull(position)?.price_type)
        })
        /**
         * The position itself is used as sort_type_value.
         */
        private val sortSelector = SortSelectorUI({ position ->
            searchParam = searchParam.copy(sort_type_value = position)
        })
        /**
         * Maps the chosen position to the scene's tag_id, or null when goodsCategory is missing or
         * the position is out of range.
         */
        private val sceneSelector = SceneSelectorUI({ position ->
            searchParam = searchParam.copy(scene_tag_id = goodsCategory?.scene?.getOrNull(position)?.tag_id)
        })

        fun setOutCategory(outCategory: OutCategory) {
            L.json(searchParam)
            L.json(outCategory)
            priceSelector.run {
                // If searchParam.price_type is null every element returns false, giving -1; with
                // price_type 3 and ranges typed 1, 3, 5 the result is 1.
                checkedPosition =
                    outCategory.priceRange.indexOfFirst { priceRange ->
                        priceRange.price_type == (searchParam.price_type
                            ?: return@indexOfFirst false)
                    }
                L.json(checkedPosition)
                data = outCategory.priceRange.map { it.name }
            }

            // A null sort value falls back to -1.
            sortSelector.checkedSortValue = searchParam.sort_type_value ?: -1
            sortSelector.data = outCategory.goodsSort
        }

        fun setGoodsCategory(outCategory: GoodsCategory) {
            sceneSelector.run {
                // Same matching as the price selector, using scene_tag_id against each scene's
                // tag_id.
                checkedPosition =
                    outCategory.scene.indexOfFirst {
                        it.tag_id == (searchParam.scene_tag_id ?: return@indexOfFirst false)
                    }
            }


            sceneSelector.data = outCategory.scene
        }

        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                space { }.lparams {
                    height = 8.dp
                    width = 0
                }
                verticalLayout {
                    setBackgroundColor(Color.WHITE)
                    space { }.lparams {
                        height = 24.dp
                        width = 0
                    }
                    textView("场景选择") {
                        textSize = 16f
                        textColor = c33
                        setPadding(12.dp, paddingTop, 12.dp, paddingBottom)
                    }
                    (sceneSelector.createView(AnkoContext.createDelegate(this)))

                }
                space { }.lparams {
                    height = 8.dp
                    width = 0
                }
                verticalLayout {
                    setBackgroundColor(Color.WHITE)
                    linearLayout {
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(paddingLeft, 8.dp, paddingRight, 8.dp)

                        textView("最新单品") {
                            textSize = 16f
                            textColor = c33
                            setPadding(12.dp, paddingTop, 12.dp, paddingBottom)
                        }
                        space { }.lparams {
                            height = 0
                            width = 0
                            weight = 1f
                        }
                        textView("筛选") {
                            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_filter_list_black_24dp, 0)
                            textSize = 16f
                            textColor = c99
                            setPadding(12.dp, paddingTop, 12.dp, paddingBottom)
                            onClick {
                                // Sends the current query so whoever opens the drawer can start
                                // from it.
                                RxBus.post(RequestOpenDrawerEvent(searchParam))
                            }
                        }
                    }.lparams(matchParent, wrapContent)

                    view {
                        setBackgroundColor(0xFFF2F2F2.toInt())
                    }.lparams(matchParent, 1.dp)

                    (priceSelector.createView(AnkoContext.createDelegate(this)))
                    view {
                        setBackgroundColor(0xFFF2F2F2.toInt())
                    }.lparams(matchParent, 1.dp)
                    (sortSelector.createView(AnkoContext.createDelegate(this)))
                    view {
                        setBackgroundColor(0xFFF2F2F2.toInt())
                    }.lparams(matchParent, 1.dp)
                    // Runs after all selector views are built, so categories already known when
                    // the header is created are shown in it.
                    outCategory?.run { setOutCategory(this) }
                    goodsCategory?.run { setGoodsCategory(this) }
                }
            }
        }
    }

    private var outCategory: OutCategory? by HawkDelegate()

    private var goodsCategory: GoodsCategory? by HawkDelegate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity if present, else the fragment context, else globalContext.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A stored value is applied at once without contacting the server; only a null value
        // triggers the API call, whose result is stored for later.
        if (outCategory != null) {
            try {
                ui.header.ui.setOutCategory(outCategory!!)
            } catch (e: Exception) {
            }
        } else {
            Apis.api.outCategory()
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .ss {
                    outCategory = it
                    ui.header.ui.setOutCategory(it)
                }
        }

        // Same pattern as above for the scene list.
        if (goodsCategory != null) {
            try {
                ui.header.ui.setGoodsCategory(goodsCategory!!)
            } catch (e: Exception) {
            }
        } else {
            Apis.api.goodsCategory()
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .ss {
                    goodsCategory = it
                    ui.header.ui.setGoodsCategory(it)
                }
        }

        // The second true asks EasyRecyclerView to also call the refresh listener, so this shows
        // the spinner and runs onRefresh for page 1.
        ui.rv.setRefreshing(true, true)

        // replay a pending sticky event before listening for new ones
        val sticky = RxBus.map[GoodsCategorySelectedEvent::class.java.name] as? GoodsCategorySelectedEvent
        // Only GoodsCategorySelectedEvent instances pass; the subscription ends with the fragment
        // lifecycle.
        val observable = RxBus.subject.ofType(GoodsCategorySelectedEvent::class.java)
        val events = if (sticky != null) observable.startWith(sticky) else observable
        events
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribeSilent {
                // The stored event is removed once handled, so it is not replayed on the next view
                // creation.
                RxBus.map.remove(GoodsCategorySelectedEvent::class.java.name)

                // Assigning triggers the setter's search; an empty category list maps to a null
                // gc_id, while categories whose string forms are 12 and 15 give "12,15".
                searchParam = searchParam.copy(
                    day = it.newest?.day,
                    gc_id = it.category?.takeIf { it.isNotEmpty() }?.joinToString(separator = ","),
                    scene_tag_id = it.scene?.tag_id,
                    season_tag_id = it.season?.tag_id
                )
            }
    }

    /**
     * Requests the next page with the current filters; on error both the spinner and the load-more
     * footer are stopped, and any response clears the spinner.
     */
    fun loadMore() {
        Apis.api.search(searchParam.copy(page = page + 1, count = limit))
            .subscribeOn(Schedulers.io())
            .unpack()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
            .doOnNext { ui.rv.setRefreshing(false) }
            .ss {
                // Appends the new page to the existing list, or uses it as the list when none is
                // held yet.
                page++
                data?.run { data = this + it } ?: run { data = it }
                // With limit 20, a page of 19 or fewer items stops further loading; a full page
                // keeps the load-more footer active.
                if (it.size < limit) ui.mAdapter.stopMore()
            }
    }

    /**
     * Reloads page 1 and replaces the list instead of appending, so earlier pages are dropped.
     */
    fun onRefresh() {
        Apis.api.search(searchParam.copy(page = 1, count = limit))
            .subscribeOn(Schedulers.io())
            .unpack()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)

            .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
            .doOnNext { ui.rv.setRefreshing(false) }
            .ss {
                page = 1
                data = it
                if (it.size < limit) ui.mAdapter.stopMore()
            }
    }


    /**
     * Same as onRefresh, but the request stops as soon as the observable from UiUtils.progress
     * emits; called from the searchParam setter.
     */
    private fun onRefreshBlock() {
        Apis.api.search(searchParam.copy(page = 1, count = limit))
            .subscribeOn(Schedulers.io())
            .unpack()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .takeUntil(UiUtils.progress(this).toObservable<Null>())
            .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
            .doOnNext { ui.rv.setRefreshing(false) }
            .ss {
                page = 1
                data = it
                if (it.size < limit) ui.mAdapter.stopMore()
            }
    }
}
