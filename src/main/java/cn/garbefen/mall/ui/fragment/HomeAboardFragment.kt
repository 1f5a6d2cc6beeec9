/*
 * Shows a two-column grid of overseas goods below a header made of an ad banner and a section
 * title. When the view is created it shows the refresh indicator and fetches banner ads, which go
 * to the header component. List pages come from onRefresh and loadMore, which the recycler's
 * refresh listener and load-more footer call. Both mark every item with is_overseas = 1 and write
 * the result through the data property into the adapter. They share the page counter: onRefresh
 * resets it to 1, and loadMore asks for page + 1 but advances it only on success.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.HomeAdvParams
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CommonHeaderItem
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.onAdvClick
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.unpack

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals

class HomeAboardFragment : BaseFragment() {

    private val ui = MUI()

    companion object {
        fun newInstance() = HomeAboardFragment()
    }

    /**
     * Has no backing field of its own; every assignment goes to ui.data and replaces the adapter
     * contents.
     */
    private var data: List<GoodsCommon>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Takes the context from act, then context, then globalContext when the earlier ones are
        // null.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The second argument asks EasyRecyclerView to also run the refresh listener, so the first
        // list page is loaded through onRefresh, which clears the indicator.
        ui.rv.setRefreshing(true, true)
        // The ad request runs on the io scheduler and is delivered on the main thread.
        // bindToLifecycle drops the result if the fragment's lifecycle has already ended.
        Apis.api.indexShow(HomeAdvParams("app_brand_overseas"))
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .ss {
                    // The header setter puts the ads into the banner and starts it.
                    ui.headerUI.data = it.advs.app_brand_overseas
                }
    }

    /**
     * The last page loaded successfully; limit is the page size sent with every list request.
     */
    private var page = 1
    private val limit = 20

    fun loadMore() {
        // page only moves forward in the success block, so a failed request is retried for the
        // same page on the next load-more.
        Apis.api.overseasList(page + 1, limit)
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.map { it.copy(is_overseas = 1) } }
                .bindToLifecycle(this)
                .doOnError {
                    // Hides the refresh indicator and stops the load-more footer on failure.
                    ui.rv.setRefreshing(false)
                    ui.mAdapter.stopMore()
                }
                .doOnNext { ui.rv.setRefreshing(false) }
                .ss {
                    page += 1
                    // Adds the new page to the current list, or uses it alone while data is null;
                    // for example, 20 held and 20 fetched gives 40 items passed to setData.
                    data = data?.let { old -> old + it } ?: it
                    // Treats a short page as the end. With limit 20 the threshold is 19, so 18
                    // items stop further loading, while 19 or 20 keep it going.
                    if (it.size < limit - 1) {
                        ui.mAdapter.stopMore()
                    }
                }
    }

    fun onRefresh() {
        Apis.api.overseasList(1, limit)
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.map { it.copy(is_overseas = 1) } }
                .bindToLifecycle(this)
                .doOnError {
                    ui.rv.setRefreshing(false)
                    ui.mAdapter.stopMore()
                }
                .doOnNext { ui.rv.setRefreshing(false) }
                .ss {
                    // Resetting page here makes the next loadMore ask for page 2.
                    page = 1
                    data = it
                    if (it.size < limit - 1) {
                        ui.mAdapter.stopMore()
                    }
                }
    }

    private class MUI : AnkoComponent<HomeAboardFragment> {
        lateinit var rv: com.jude.easyrecyclerview.EasyRecyclerView

        /**
         * Only non-null lists reach the adapter. mAdapter is lateinit, so this must not be set
         * before createView has run.
         */
        var data: List<GoodsCommon>? = null
            set(value) {
                field = value
                value?.let { mAdapter.setData(it) }
            }

        override fun createView(ui: AnkoContext<HomeAboardFragment>) = ui.verticalLayout {
            rv = ankoView({ EasyRecyclerView(it) }, 0) {
                val gridLayoutManager = GridLayoutManager(ui.ctx, 2)
                setLayoutManager(gridLayoutManager)
                mAdapter = AnkoAdapter(ui.ctx, emptyList<GoodsCommon>()) { GoodsCommonItemUI() }
                // headerUI is a property initializer, so it already exists here even though it is
                // declared further down.
                mAdapter.addHeader(CommonHeaderItem(headerUI))
                mAdapter.setMore(R.layout.layout_loading) {
                    ui.owner.loadMore()
                }
                setRefreshListener { ui.owner.onRefresh() }
                adapter = mAdapter
                // Uses the same span count of 2 as the layout manager; the two values must stay
                // equal.
                gridLayoutManager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
            }.lparams(matchParent, matchParent)
        }

        lateinit var mAdapter: AnkoAdapter<GoodsCommon>
        val headerUI = MHeaderUI()
    }

    private class MHeaderUI : AnkoComponent<ViewGroup> {
        /**
         * Builds a centered title row between two copies of the same line image, with the right
         * copy turned 180 degrees to mirror the left.
         */
        private fun _LinearLayout.header(string: String): LinearLayout = linearLayout {
            gravity = Gravity.CENTER
            imageView {
                imageResource = R.mipmap.home_line_left
            }
            textView(string) {
                horizontalPadding = 16.dp
                textColor = Color.BLACK
                textSize = 18f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            imageView {
                rotation = 180f
                imageResource = R.mipmap.home_line_left
            }
        }.lparams(matchParent, wrapContent) { verticalMargin = 12.dp }

        override fun createView(ui: AnkoContext<ViewGroup>) = ui.verticalLayout {
            // Inflates with attachToRoot false; the view is added to this layout further down
            // through AnkoInternals.addView.
            val view = LayoutInflater.from(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
                    .inflate(R.layout.banner_ad, this, false) as RelativeLayout
            view.isFocusable = false
            view.isFocusableInTouchMode = false
            bannerView = view.findViewById<BannerView<AdvCommon>>(R.id.banner1)
            // Creates one SimpleDraweeView for each ad the banner shows.
            val factory = BannerView.ViewFactory<AdvCommon> { advCommon, position, parent ->
                val iv = SimpleDraweeView(parent.context)
                iv.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                val url = advCommon.adv_pic
                val lp = iv.layoutParams
                // The layoutParams were just set to MATCH_PARENT, which is -1, so the width test
                // fails and the image is loaded through the Fresco controller branch.
                if (lp != null && lp.width > 0 && url != null) {
                    val h = if (lp.height > 0) lp.height else (iv.aspectRatio * iv.width).toInt()
                    iv.setImageUrlWith(url, lp.width, h)
                } else {
                    // Reuses the previous controller and autoplays animated images.
                    iv.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(iv.controller)
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build()
                }
                iv.setOnClickListener {
                    onAdvClick(advCommon)
                }
                iv
            }
            bannerView!!.setViewFactory(factory)
            // Applies ads that arrived before bannerView was assigned, since the data setter skips
            // the banner while it is still null.
            view.postDelayed({ data?.let {
                bannerView?.setDataList(it)
                bannerView?.start()
            } }, 20)
            AnkoInternals.addView(this, view)
            header("海外优选")
        }

        private var bannerView: BannerView<AdvCommon>? = null

        /**
         * Keeps the list even when the banner does not exist yet, so the delayed post in
         * createView can apply it later.
         */
        var data: List<AdvCommon>? = null
            set(value) {
                field = value
                L.e(value.toString())
                value?.let {
                    bannerView?.setDataList(value)
                    bannerView?.start()
                }
            }
    }
}
