/*
 * Shows a brand page: a header with a banner, a brand selector and two horizontal advert lists,
 * above a two-column grid of goods that loads in pages. refresh starts three independent requests
 * (brand list, brand adverts, first goods page), and their results may arrive in any order.
 * Results are written through forwarding properties into MUI and MHeaderUI, whose setters push
 * them into adapters once those exist. Values that arrive before a view is built stay in fields
 * and are read when createView runs. loadMore is started by the adapter's load-more footer and
 * appends the next page.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.BrandAdv
import cn.garbefen.mall.model.GoodsBrand
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.HomeItemsParams
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CommonAdvItemUI
import cn.garbefen.mall.ui.component.GoodsBrandSelectorUI
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.util.onAdvClick
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.unpack
import cn.garbefen.mall.util.ext.setData

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.recyclerview.v7._RecyclerView
import org.jetbrains.anko.recyclerview.v7.recyclerView

class Category2Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Category2Fragment = Category2Fragment()
    }

    private var loading: Boolean = false

    /**
     * Number of the last goods page loaded: 0 before any response, reset to 1 by refresh, and
     * raised only after loadMore succeeds.
     */
    private var page = 0
    private val ui = MUI()

    /**
     * These properties only forward to the UI objects, so each assignment runs the header or list
     * setter, which updates the adapters.
     */
    private var brands : List<GoodsBrand>?
        get() = ui.headerUI.brands
        set(value) { ui.headerUI.brands = value }
    private var adv: BrandAdv?
        get() = ui.headerUI.adv
        set(value) { ui.headerUI.adv = value }
    private var data: List<GoodsCommon>?
        get() = ui.data
        set(value) { ui.data = value }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the activity if present, else the fragment context, else the global context.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onCreateView, so the lateinit rv and mAdapter already exist when the goods
        // callbacks touch them.
        refresh()
    }

    /**
     * Each chain runs the request on the io scheduler and delivers on the main thread;
     * bindToLifecycle drops the callbacks once the fragment's lifecycle ends. Brand and advert
     * failures go only to onError and leave the refresh indicator alone.
     */
    fun refresh() {
        Apis.api.brandList()
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ brands = it }, ::onError)

        Apis.api.brandAdv()
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ adv = it }, ::onError)

        Apis.api.starGoods(HomeItemsParams(1, 10))
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // Replaces the list rather than appending, so a pull-to-refresh discards every
                    // page loaded before.
                    page = 1
                    data = it
                    loading = false

                    // Ten items are requested per page, so a page of fewer than 10 is the last one
                    // and stops the load-more footer.
                    if (it.size < 10) {
                        ui.mAdapter?.stopMore()
                    }
                    ui.rv.setRefreshing(false)
                }, {
                    // On failure page and data stay as they were.
                    onError(it)
                    loading = false
                    ui.rv.setRefreshing(false)
                })
    }

    private fun loadMore() {
        // With page = 2 this asks for page 3 with 10 items; a failure leaves page at 2, so the
        // next attempt asks for page 3 again.
        Apis.api.starGoods(HomeItemsParams(page + 1, 10))
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    page++
                    data = data?.plus(it) ?: it
                    loading = false

                    if (it.size < 10) {
                        ui.mAdapter?.stopMore()
                    }
                    ui.rv.setRefreshing(false)
                }, {
                    onError(it)
                    loading = false

                    // Pauses the load-more footer instead of stopping it, so a later onMoreClick
                    // can retry the same page.
                    ui.mAdapter?.pauseMore()
                    ui.rv.setRefreshing(false)
                })
    }

    /**
     * The adapter calls onMoreShow when the loading footer comes into view and onMoreClick when it
     * is tapped; both load the next page.
     */
    private inner class MMore : RecyclerArrayAdapter.OnMoreListener {
        override fun onMoreShow() = loadMore()
        override fun onMoreClick() = loadMore()
    }

    inner class MUI : AnkoComponent<Category2Fragment> {

        var data: List<GoodsCommon>? = null
            set(value) {
                field = value
                if (value != null) {
                    mAdapter?.setData(value)
                }
            }
        var mAdapter: AnkoAdapter<GoodsCommon>? = null
        lateinit var rv: EasyRecyclerView
        val headerUI = MHeaderUI()

        override
        fun createView(ui: AnkoContext<Category2Fragment>) = with(ui) {
            verticalLayout {
                rv = ankoView({ EasyRecyclerView(it) }, 0) {

                    val m = GridLayoutManager(ui.ctx, 2)
                    // Seeds the adapter with whatever list already arrived; later lists come
                    // through the data setter.
                    val adapter = AnkoAdapter(ui.ctx, data ?: listOf()) { GoodsCommonItemUI() }
                    // The header is the adapter's first row, so it scrolls together with the goods
                    // grid.
                    adapter.addHeader(MHeadItem(headerUI))
                    adapter.setMore(R.layout.layout_loading, MMore())
                    adapter.setNoMore(R.layout.layout_null)
                    // The library lookup spreads the header and footer rows across both columns,
                    // while each goods item takes one.
                    m.spanSizeLookup = adapter.obtainGridSpanSizeLookUp(2)
                    this@MUI.mAdapter = adapter
                    setLayoutManager(m)
                    setAdapter(this@MUI.mAdapter)

                    // Pull-to-refresh reruns all three requests.
                    setRefreshListener { refresh() }

                }.lparams(matchParent, matchParent)
            }
        }
    }

    class MHeaderUI : AnkoComponent<ViewGroup> {
        var bannerView : BannerView<AdvCommon>? = null
        var brands: List<GoodsBrand>? = null
            set(value) {
                field = value
                if (value != null && loaded) {
                    brandSelectorUi.data = value
                }
            }
        var adv: BrandAdv? = null
            set(value) {
                field = value
                if (value != null) {
                    // app_brand_newest feeds the news row, app_brand_list the hot row, and
                    // app_brand_top the banner.
                    newsAdapter?.setData(value.app_brand_newest)
                    hotsAdapter?.setData(value.app_brand_list)
                    bannerView?.setDataList(value.app_brand_top)
                    bannerView?.start()
                }
            }
        private var newsAdapter: AnkoAdapter<AdvCommon>? = null
        var loaded = false
        private var hotsAdapter: AnkoAdapter<AdvCommon>? = null
        val brandSelectorUi = GoodsBrandSelectorUI()
        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                val bannerLayout = LayoutInflater.from(context).inflate(R.layout.banner_ad_c, this@verticalLayout, false) as RelativeLayout
                bannerLayout.isFocusable = false
                bannerLayout.isFocusableInTouchMode = false
                bannerView = bannerLayout.findViewById(R.id.banner1) as BannerView<AdvCommon>?
                bannerView!!.setViewFactory { data, pos, parent ->
                    val view = SimpleDraweeView(parent.context)
                    view.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    val img = data.adv_pic
                    val params = view.layoutParams
                    if (params != null && params.width > 0 && img != null) {
                        val h = if (params.height > 0) params.height else (view.width * view.aspectRatio).toInt()
                        view.setImageUrlWith(img, params.width, h)
                    } else {
                        // Loads the picture URI through a new Fresco controller that reuses the
                        // old one and plays animated images automatically.
                        view.controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(view.controller)
                                .setUri(img)
                                .setAutoPlayAnimations(true)
                                .build()
                    }

                    view.setOnClickListener {
                        onAdvClick(data)
                    }

                    return@setViewFactory view
                }

                // banner data may have arrived before the view existed
                bannerLayout.postDelayed({ adv?.app_brand_top?.let {
                    bannerView?.setDataList(it)
                    bannerView?.start()
                } }, 20)
                addView(bannerLayout)

                // Each call appends a bold 16sp heading at the current end of this layout, so the
                // call order sets the order of the sections.
                val title = fun(title: String) {
                    textView {
                        textSize = 16f
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textColor = c33
                        horizontalPadding = getDp(12)
                        verticalPadding = getDp(32)
                        text = title
                    }
                }

                title("全部品牌")

                // Builds the selector's views into this vertical layout below the first heading.
                brandSelectorUi.createView(AnkoContext.createDelegate(this@verticalLayout))
                brandSelectorUi.data = brands

                // Shared setup for the two advert rows. clipToPadding false lets items scroll into
                // the 16dp side padding, and init runs last so each row can set its own adapter.
                fun horizontalRecyclerView(init: _RecyclerView.() -> Unit) = recyclerView {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    overScrollMode = View.OVER_SCROLL_NEVER
                    isHorizontalScrollBarEnabled = false
                    isVerticalScrollBarEnabled = false
                    horizontalPadding = getDp(16)
                    clipToPadding = false
                    clipChildren = false

                    addItemDecoration(SpaceDecoration(getDp(8)))
                    layoutManager = LinearLayoutManager(this@verticalLayout.context, LinearLayoutManager.HORIZONTAL, false)

                    init()
                }

                title("品牌上新")

                // The news and hot rows use the same item UI settings and start from any advert
                // data that already arrived.
                newsAdapter = AnkoAdapter(ctx, adv?.app_brand_newest ?: listOf()) { CommonAdvItemUI(1.6153846f, getDp(200)) }
                horizontalRecyclerView {
                    adapter = newsAdapter
                }


                title("品牌热榜")

                hotsAdapter = AnkoAdapter(ctx, adv?.app_brand_list ?: listOf()) { CommonAdvItemUI(1.6153846f, getDp(200)) }
                horizontalRecyclerView {
                    adapter = hotsAdapter
                }

                // This last heading sits just above the goods grid rows that follow the header in
                // the adapter.
                title("明星同款")

                // Set at the end, so the brands setter touches the selector only after its views
                // exist.
                loaded = true

            }
        }

    }


    /**
     * Wraps the header UI as an adapter header. onBindView does nothing because the header updates
     * itself through its setters.
     */
    private class MHeadItem(val ui: MHeaderUI = MHeaderUI()) : RecyclerArrayAdapter.ItemView {

        override fun onCreateView(parent: ViewGroup): View {
            // Each call builds a fresh view but reuses the same MHeaderUI, so fields such as
            // bannerView point at the newest view.
            return ui.createView(AnkoContext.create(parent.context, parent))
        }

        override fun onBindView(headerView: View?) {}

    }
}
