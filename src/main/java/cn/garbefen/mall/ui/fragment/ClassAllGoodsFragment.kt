/*
 * Shows goods search results in a paged two-column grid under a bar of sort and filter toggles.
 * Every load calls Apis.api.search with a copy of searchParam that adds the page, the page size,
 * the price range and the from value. The work runs on the io scheduler, and the results come back
 * on the main thread, bound to the fragment's lifecycle. Results arrive through three paths:
 * pull-to-refresh, load-more at the end of the list, and onRefreshBlock, which runs after any
 * filter or sort change. Filter values come in as RxBus events tagged with type 0, the same tag
 * this fragment puts on the picker requests it posts.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.FromSelectedEvent
import cn.garbefen.mall.model.GoodsCategorySelectedEvent
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.PriceRangeSelectedEvent
import cn.garbefen.mall.model.RequestOpenDrawerEvent
import cn.garbefen.mall.model.RequestOpenFromPickerEvent
import cn.garbefen.mall.model.RequestOpenPricePickerEvent
import cn.garbefen.mall.model.SearchParam
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.*
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ClassAllGoodsFragment : BaseFragment() {
    /**
     * The adapter's load-more callback runs this, through setMore in createView. It asks for the
     * page after the last one loaded, using the same filters, and adds the results to the end of
     * the current list. After a refresh, page is 1, so this asks for page 2.
     */
    fun loadMore() {
        // A right price bound of 50 is sent as no upper limit. A bound of 100 is sent as 100,
        // while 50 and null are both sent as null.
        Apis.api.search(searchParam.copy(
                page = page + 1,
                count = limit,
                rent_min = priceLeft,
                rent_max = priceRight?.let { if (it != 50) it else null },
                is_overseas = from,
                result_type = 1)
        ).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    // On failure, hide the refresh indicator and end the adapter's load-more
                    // state.
                    ui.rv.setRefreshing(false)
                    ui.mAdapter.stopMore()
                }
                .doOnNext {
                    // This runs for each successful result before the ss handler, so the refresh
                    // indicator is cleared whether the list grows or not.
                    ui.rv.setRefreshing(false)
                }
                .ss {
                    // page only moves forward after a success, so the next call after a failure
                    // asks for the same page again.
                    page++
                    ui.data = data.orEmpty() + it
                    // Stops paging when fewer than limit items come back. With limit 20, a page of
                    // 20 keeps paging and a page of 19 stops it.
                    if (it.size < limit) {
                        ui.mAdapter.stopMore()
                    }
                }
    }

    /**
     * This is the pull-to-refresh listener set in createView. It always asks for page 1 and
     * replaces the list instead of appending to it.
     */
    fun onRefresh() {
        Apis.api.search(searchParam.copy(
                page = 1,
                count = limit,
                rent_min = priceLeft,
                rent_max = priceRight?.let { if (it != 50) it else null },
                is_overseas = from,
                result_type = 1)
        ).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    ui.rv.setRefreshing(false)
                    ui.mAdapter.stopMore()
                }
                .doOnNext {
                    ui.rv.setRefreshing(false)
                }
                .ss {
                    // Resetting page to 1 makes the next loadMore ask for page 2.
                    page = 1
                    ui.data = it
                    if (it.size < limit) {
                        ui.mAdapter.stopMore()
                    }
                }

    }

    /**
     * The number of the last page that loaded successfully. It stays 0 until the first success.
     */
    private var page = 0
    /**
     * Does the same page-1 reload as onRefresh, and runs after any sort, price, origin or category
     * change. takeUntil ends the request stream once the observable from UiUtils.progress emits.
     */
    private fun onRefreshBlock() {
        Apis.api.search(searchParam.copy(
                page = 1,
                count = limit,
                rent_min = priceLeft,
                rent_max = priceRight?.let { if (it != 50) it else null },
                is_overseas = from,
                result_type = 1)
        ).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .doOnError {
                    ui.rv.setRefreshing(false)
                    ui.mAdapter.stopMore()
                }
                .doOnNext {
                    ui.rv.setRefreshing(false)
                }
                .ss {
                    page = 1
                    ui.data = it
                    if (it.size < limit) {
                        ui.mAdapter.stopMore()
                    }
                }

    }

    /**
     * The views inside MUI are lateinit, so rv, mAdapter and the toggles can only be used after
     * onCreateView has run createView.
     */
    private val ui = MUI()
    /**
     * Passes straight through to ui.data. Setting it to null leaves the adapter's current items in
     * place, because MUI.data skips the adapter on null.
     */
    private var data: List<GoodsCommon>?
        get() {
            return ui.data
        }
        set(value) {
            ui.data = value
        }

    /**
     * page and count here are placeholders. Every request overrides them through copy.
     */
    private var searchParam = SearchParam(page = 0, count = 0, member_id = UIM.uid)
    /**
     * Stores the new parameters, then reloads from page 1. Sort changes and category events both
     * come through here.
     */
    private fun setSearchParam(value: SearchParam) {
        this.searchParam = value
        value.gc_id?.split(",")?.map { it.trim() }?.let {
        }

        onRefreshBlock()
    }

    /**
     * These are set by PriceRangeSelectedEvent and sent back in RequestOpenPricePickerEvent, so
     * the picker opens on the current range.
     */
    var priceLeft: Int? = null
    var priceRight: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity if there is one, then the fragment's context, then the global context.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ui.rv.setRefreshing(true, true)
        // Only events with type 0 are handled, which matches the tag this fragment puts in the
        // picker and drawer requests it posts. The new range is stored before the reload reads it.
        RxBus.register<PriceRangeSelectedEvent>()
                .filter {
                    it.type == 0
                }
                .bindToLifecycle(this)
                .subscribeSilent {
                    priceLeft = it.left
                    priceRight = it.right
                    onRefreshBlock()
                }

        // Origin choices arrive here. The new value replaces from, which every request then sends
        // as is_overseas.
        RxBus.register<FromSelectedEvent>()
                .filter {
                    it.type == 0
                }
                .bindToLifecycle(this)
                .subscribeSilent {
                    from = it.which
                    onRefreshBlock()
                }

        // Sticky registration means a category choice posted before this subscription was made
        // still reaches it.
        RxBus.registerSticky<GoodsCategorySelectedEvent>()
                .filter {
                    it.type == 0
                }
                .bindToLifecycle(this)
                .subscribeSilent {
                    // Removes the entry stored under the event's class name before the reload
                    // starts.
                    RxBus.map.remove(GoodsCategorySelectedEvent::class.java.name)
                    // Categories are joined with commas, so [3, 7] becomes "3,7". An empty or null
                    // list sends no gc_id.
                    setSearchParam(searchParam.copy(
                            day = it.newest?.day,
                            gc_id = it.category?.let { if (it.isNotEmpty()) it.joinToString(",") else null },
                            scene_tag_id = it.scene?.tag_id,
                            season_tag_id = it.season?.tag_id))
                }
    }


    /**
     * Builds the toggle bar, a 2-pixel divider and the refreshable grid, and keeps the adapter and
     * views that the fragment's load methods update.
     */
    inner class MUI : AnkoComponent<ClassAllGoodsFragment> {

        lateinit var mAdapter: AnkoAdapter<GoodsCommon>

        /**
         * Each assignment clears all five toggles, then checks Default for 1 or Hot for 4. Any
         * other value, including null, leaves them all unchecked. The new sort is then sent as
         * sort_type_value and the list reloads.
         */
        var sort: Int? = null
            set(value) {
                field = value
                cbDefault.isChecked = false
                cbHot.isChecked = false
                cbPrice.isChecked = false
                cbFrom.isChecked = false
                cbFilter.isChecked = false
                when (value) {
                    1 -> {
                        cbDefault.isChecked = true
                    }
                    4 -> {
                        cbHot.isChecked = true
                    }
                }
                setSearchParam(searchParam.copy(sort_type_value = value))
            }

        /**
         * The setter only passes non-null lists to the adapter.
         */
        var data: List<GoodsCommon>? = null
            set(value) {
                field = value
                if (value != null) {
                    mAdapter.setData(value)
                }
            }

        lateinit var rv: EasyRecyclerView
        private lateinit var cbDefault: CheckableLinearLayout
        private lateinit var cbHot: CheckableLinearLayout
        private lateinit var cbPrice: CheckableLinearLayout
        private lateinit var cbFrom: CheckableLinearLayout
        private lateinit var cbFilter: CheckableLinearLayout

        override fun createView(ui: AnkoContext<ClassAllGoodsFragment>) = ui.run {
            verticalLayout {
                flexboxLayout {
                    horizontalPadding = 2.dp

                    // center
                    alignItems = 2
                    // space around
                    justifyContent = 4

                    cbDefault = checkableLinearLayout {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.dp

                        textView("默认") {
                            textSize = 12f
                            verticalPadding = 4.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams(width = wrapContent, height = wrapContent) {
                            verticalMargin = 2.dp
                            horizontalMargin = 2.dp
                        }
                        isChecked = false
                        onClick {
                            sort = 1
                        }
                    }

                    cbHot = checkableLinearLayout {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.dp

                        textView("人气") {
                            textSize = 12f
                            verticalPadding = 4.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams(width = wrapContent, height = wrapContent) {
                            verticalMargin = 2.dp
                            horizontalMargin = 2.dp
                        }
                        isChecked = false
                        onClick {
                            sort = 4
                        }
                    }

                    cbPrice = checkableLinearLayout {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.dp

                        textView("价格") {
                            textSize = 12f
                            verticalPadding = 4.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams(width = wrapContent, height = wrapContent) {
                            verticalMargin = 2.dp
                            horizontalMargin = 2.dp
                        }
                        imageView {
                            imageResource = R.mipmap.ic_arrow_down
                        }
                        onClick {
                            // Price changes no state here. It posts the current range with tag 0,
                            // and the picker's answer comes back through the
                            // PriceRangeSelectedEvent subscription.
                            RxBus.post(RequestOpenPricePickerEvent(priceLeft, priceRight, 0))
                        }
                        isChecked = false
                    }


                    cbFrom = checkableLinearLayout {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.dp

                        textView("发货地") {
                            textSize = 12f
                            verticalPadding = 4.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams(width = wrapContent, height = wrapContent) {
                            verticalMargin = 2.dp
                            horizontalMargin = 2.dp
                        }
                        imageView {
                            imageResource = R.mipmap.ic_arrow_down
                        }
                        onClick {
                            // Posts the current from value with tag 0. The choice comes back as a
                            // FromSelectedEvent.
                            RxBus.post(RequestOpenFromPickerEvent(from, 0))
                        }
                        isChecked = false
                    }

                    cbFilter = checkableLinearLayout {
                        gravity = Gravity.CENTER
                        horizontalPadding = 4.dp

                        textView("更多") {
                            textSize = 12f
                            verticalPadding = 4.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.lparams(width = wrapContent, height = wrapContent) {
                            verticalMargin = 2.dp
                            horizontalMargin = 2.dp
                        }
                        imageView {
                            imageResource = R.mipmap.ic_filter
                        }
                        onClick {
                            // Gives the drawer the current searchParam so it can start from the
                            // filters already in force.
                            RxBus.post(RequestOpenDrawerEvent(searchParam, 0))
                        }
                        isChecked = false
                    }
                }.lparams(width = matchParent, height = 32.dp)
                view {
                    backgroundColor = 242.gray.opaque
                }.lparams(width = matchParent, height = 2)
                // The adapter is created before the list so that setMore and the span lookup can
                // be attached inside its builder.
                mAdapter = AnkoAdapter(ui.ctx, emptyList(), ::GoodsCommonItemUI)
                val manager = GridLayoutManager(ui.ctx, 2)
                rv = easyRecyclerView {
                    backgroundColor = cf2
                    overScrollMode = View.OVER_SCROLL_NEVER
                    layoutManager = manager
                    // The owner's methods are used as callbacks, so paging and refreshing run in
                    // the fragment, where page and the filters live.
                    mAdapter.setMore(R.layout.layout_loading, owner::loadMore)
                    setRefreshListener(owner::onRefresh)
                    adapter = mAdapter
                    // The span lookup comes from the adapter and is given 2, the same column count
                    // as manager.
                    manager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
                }.lparams(width = matchParent, height = matchParent)
            }
        }
    }

    companion object {
        /**
         * The page size sent as count. It is also the threshold: a page with fewer items than this
         * ends paging.
         */
        const val limit = 20
        private val priceList = listOf(0, 50, 100, 150, null)

        fun newInstance(): ClassAllGoodsFragment = ClassAllGoodsFragment()
    }

    /**
     * Sent as is_overseas in every request. It starts as 2 until a FromSelectedEvent changes it.
     */
    var from = 2
}
