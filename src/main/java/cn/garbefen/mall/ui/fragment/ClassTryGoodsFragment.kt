/*
 * Shows a two-column grid of goods from the search API with tryList = 1, under a bar of sort
 * choices. Changes to sort or category replace searchParam, and its setter re-runs the first-page
 * query right away. Pull-to-refresh calls onRefresh and the list footer calls loadMore. All three
 * requests write results through data into the MUI adapter and update page. A page shorter than
 * limit stops further loading. MUI's createView must run before any request, because the requests
 * touch its lateinit views.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GoodsCategorySelectedEvent
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.RequestOpenDrawerEvent
import cn.garbefen.mall.model.SearchParam
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.sdk25.coroutines.onClick

class ClassTryGoodsFragment : BaseFragment() {

    companion object {
        /**
         * Used both as the page size sent to the API and as the threshold below which a returned
         * page is taken as the last.
         */
        const val limit = 20
        fun newInstance(): ClassTryGoodsFragment {
            return ClassTryGoodsFragment()
        }
    }

    /**
     * Number of the last page loaded; 0 before any load. Refreshes set it to 1, and loadMore
     * raises it only after a successful response, so a failed load asks for the same page again.
     */
    private var page = 0
    private val ui = MUI()

    /**
     * Only assignments after construction run the setter, which fires one network query per
     * assignment. Callers should therefore change several fields in a single copy().
     */
    private var searchParam = SearchParam(0, 0, UIM.uid)
        set(value) {
            field = value
            val catIds = value.gc_id?.split(",")?.map { it.trim() }
            onRefreshBlock()
        }

    /**
     * Backed by MUI's data, so any assignment here also refreshes the adapter.
     */
    private var data: List<GoodsCommon>?
        get() = ui.data
        set(value) {
            ui.data = value
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back from the activity to the fragment context and then to the global context, so
        // the views always get a non-null context.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The second argument also asks EasyRecyclerView to call the refresh listener, so this
        // shows the spinner and starts the first onRefresh load.
        ui.rv.setRefreshing(true, true)
        // A selection posted before this fragment subscribed is kept in RxBus.map under the event
        // class name. startWith replays it first so it is not lost.
        val event = RxBus.map[GoodsCategorySelectedEvent::class.java.name] as? GoodsCategorySelectedEvent
        val categorySelections = RxBus.subject.ofType(GoodsCategorySelectedEvent::class.java)
        val mObservable = if (event != null)
            categorySelections.startWith(event).observeOn(AndroidSchedulers.mainThread())
        else categorySelections.observeOn(AndroidSchedulers.mainThread())
        // Keeps only type 1 events, the same tag this fragment sends with RequestOpenDrawerEvent.
        mObservable.filter { it.type == 1 }
                .bindToLifecycle(this)
                .subscribeSilent {
                    // Drops the stored event once it is used, so a later subscription does not
                    // replay it.
                    RxBus.map.remove(GoodsCategorySelectedEvent::class.java.name)
                    // Sets all filters in one copy, so only one query runs. An empty category list
                    // becomes a null gc_id, and [3, 7] becomes "3,7".
                    searchParam = searchParam.copy(
                            day = it.newest?.day,
                            gc_id = it.category?.takeIf { list -> list.isNotEmpty() }?.joinToString(","),
                            scene_tag_id = it.scene?.tag_id, season_tag_id = it.season?.tag_id)
                }
    }


    //上拉加载
    internal fun loadMore() {
        // The count field carries the page size (limit, 20) and page the 1-based page number, so
        // after page 2 this asks for page 3.
        Apis.api.search(searchParam.copy(page = page + 1, count = limit, tryList = 1)).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .ss {
                    // Appends to the current list, or starts a new one if none is loaded yet.
                    page++
                    data = data?.plus(it) ?: it
                    //加载更多同时判断是否还有数据
                    if (it.size < limit)
                        // For example, 13 items (fewer than 20) means no further page, so the
                        // footer stops calling loadMore.
                        ui.mAdapter.stopMore()
                }
    }

    //下拉刷新
    internal fun onRefresh() {
        // Always starts again from page 1 with the current filters and sort.
        Apis.api.search(searchParam.copy(page = 1, count = limit, tryList = 1)).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .ss {
                    // Resets page so the next loadMore asks for page 2, and replaces the list
                    // rather than appending to it.
                    page = 1
                    data = it
                    //加载更多同时判断是否还有数据
                    if (it.size < limit)
                        ui.mAdapter.stopMore()
                }
    }

    //筛选条件变化后刷新，显示进度框
    private fun onRefreshBlock() {
        // Same request as onRefresh, but it shows the progress UI from UiUtils.progress. The
        // request ends early once that observable emits.
        Apis.api.search(searchParam.copy(page = 1, count = limit, tryList = 1)).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .doOnError { ui.rv.setRefreshing(false);ui.mAdapter.stopMore() }
                .doOnNext { ui.rv.setRefreshing(false) }
                .ss {
                    page = 1
                    data = it
                    //加载更多同时判断是否还有数据
                    if (it.size < limit)
                        ui.mAdapter.stopMore()
                }
    }


    /**
     * Builds the view tree and keeps the views it needs later. It is an inner class so its sort
     * setter can replace the fragment's searchParam.
     */
    private inner class MUI : AnkoComponent<ClassTryGoodsFragment> {
        /**
         * Values used by the tabs: 1 is default, 3 is sales descending, 32 is sales ascending, 4
         * is popularity. The setter unchecks every tab, then checks the tab that matches value.
         * Any other value, including null, leaves all tabs unchecked.
         */
        var sort: Int? = null
            set(value) {
                field = value
                cbDefault.setChecked(false)
                cbSold.setChecked(false)
                cbHot.setChecked(false)
                cbFilter.setChecked(false)
                // Resets the sales arrow to descending, so only the value 32 shows ascending.
                ivSold.imageResource = R.mipmap.ic_desc
                when (value) {
                    1 -> cbDefault.setChecked(true)
                    3 -> {
                        cbSold.setChecked(true)
                        ivSold.imageResource = R.mipmap.ic_desc
                    }
                    32 -> {
                        cbSold.setChecked(true)
                        ivSold.imageResource = R.mipmap.ic_asc
                    }
                    4 -> cbHot.setChecked(true)
                }
                // Assigning searchParam triggers onRefreshBlock, so every tap on a sort tab
                // re-queries page 1.
                searchParam = searchParam.copy(sort_type_value = value)
            }
        var data: List<GoodsCommon>? = null
            set(value) {
                // A null value is stored, but the adapter keeps its current items.
                field = value
                value?.let {
                    mAdapter.setData(it)
                }
            }
        private lateinit var cbDefault: CheckableLinearLayout
        private lateinit var cbSold: CheckableLinearLayout
        private lateinit var cbHot: CheckableLinearLayout
        private lateinit var cbFilter: CheckableLinearLayout
        private lateinit var ivSold: ImageView
        lateinit var mAdapter: AnkoAdapter<GoodsCommon>
        lateinit var rv: EasyRecyclerView

        override fun createView(ui: AnkoContext<ClassTryGoodsFragment>): View = with(ui) {
            verticalLayout {
                ankoView({ FlexboxLayout(it) }, theme = 0) {
                    horizontalPadding = 2.getDp()
                    alignItems = AlignItems.CENTER
                    justifyContent = JustifyContent.SPACE_AROUND
                    cbDefault = ankoView({ CheckableLinearLayout(it) }, theme = 0) {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.getDp()
                        textView("默认") {
                            textSize = 12f
                            verticalPadding = 4.getDp()
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams {
                            verticalMargin = 2.getDp()
                            horizontalMargin = 2.getDp()
                        }
                        // Tabs start unchecked because sort is null until the first tap.
                        setChecked(false)
                        onClick { sort = 1 }
                    }
                    cbSold = ankoView({ CheckableLinearLayout(it) }, theme = 0) {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.getDp()
                        textView("销量") {
                            textSize = 12f
                            verticalPadding = 4.getDp()
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams {
                            verticalMargin = 2.getDp()
                            horizontalMargin = 2.getDp()
                        }
                        ivSold = imageView {
                            // sort is still null while the view is built, so the arrow starts as
                            // descending.
                            setImageResource(sort?.let { if (it == 32) R.mipmap.ic_asc else R.mipmap.ic_desc }
                                    ?: R.mipmap.ic_desc)
                        }
                        setChecked(false)
                        // Toggles only between 3 and 32. From null, 1 or 4 the next value is 3,
                        // and from 3 it is 32. From 32 it goes back to 3, because only 3 maps to
                        // 32.
                        onClick { sort = sort?.let { if (it == 3) 32 else 3 } ?: 3 }
                    }
                    cbHot = ankoView({ CheckableLinearLayout(it) }, theme = 0) {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.getDp()
                        textView("人气") {
                            textSize = 12f
                            verticalPadding = 4.getDp()
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams {
                            verticalMargin = 2.getDp()
                            horizontalMargin = 2.getDp()
                        }
                        setChecked(false)
                        onClick { sort = 4 }
                    }
                    cbFilter = ankoView({ CheckableLinearLayout(it) }, theme = 0) {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.getDp()
                        textView("更多") {
                            textSize = 12f
                            verticalPadding = 4.getDp()
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams {
                            verticalMargin = 2.getDp()
                            horizontalMargin = 2.getDp()
                        }
                        imageView { setImageResource(R.mipmap.ic_filter) }
                        // Leaves sort unchanged. It posts the current params with type 1 so that
                        // the resulting GoodsCategorySelectedEvent passes the filter in
                        // onViewCreated.
                        onClick { RxBus.post(RequestOpenDrawerEvent(searchParam, 1)) }
                        setChecked(false)
                    }
                }.lparams(matchParent, 32.getDp())
                view {
                    // A 2-pixel light gray line between the sort bar and the list.
                    backgroundColor = 242.gray.opaque
                }.lparams(matchParent, 2)
                // Created before the recycler view because the block below wires its load-more
                // footer and span lookup.
                mAdapter = AnkoAdapter(ui.ctx, emptyList()) { GoodsCommonItemUI() }
                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    backgroundColor = cf2
                    overScrollMode = View.OVER_SCROLL_NEVER

                    val mLayoutManager = GridLayoutManager(ui.ctx, 2)
                    setLayoutManager(mLayoutManager)
                    // Shows the loading layout as a footer and calls loadMore when it is reached.
                    // stopMore in the fragment ends this.
                    mAdapter.setMore(R.layout.layout_loading, owner::loadMore)
                    setRefreshListener(owner::onRefresh)
                    adapter = mAdapter
                    // Hands span sizing to the adapter, using the same span count of 2 given to
                    // GridLayoutManager.
                    mLayoutManager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
                }.lparams(matchParent, matchParent)
            }

        }

    }

}
