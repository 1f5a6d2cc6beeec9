/*
 * Builds a home screen: a pull-to-refresh list of home items with a header above it. The header
 * shows a banner, a slogan row, two shortcut cells, two horizontal advert lists and a footer
 * advert. Header adverts come from indexShow and list pages come from indexGoodsList; each request
 * runs on an io thread, is unpacked, is delivered on the main thread and is bound to the
 * fragment's lifecycle. The fragment keeps the paging state (page, hasMore, loading), while
 * HomeHomeFragmentUI owns the views and the item list that feeds the adapter. onSaveInstanceState
 * stores the state, and onViewCreated either restores it or starts the first load.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.HomeAdvParams
import cn.garbefen.mall.model.HomeAdvs
import cn.garbefen.mall.model.HomeItem
import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.ui.activity.SearchActivity
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.BaseAdvItemUI
import cn.garbefen.mall.ui.component.HomeItemUI
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.unpack
import cn.garbefen.mall.util.onAdvClick

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7._RecyclerView
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class HomeHomeFragment : BaseFragment() {

    /**
     * Number of the last page merged into the list. loadMore requests page + 1 and refresh resets
     * it to 1, so after the first load (page 1) the next scroll asks for page 2.
     */
    private var page = 1
    /**
     * Writing false stops the adapter's load-more footer, so scrolling no longer calls loadMore.
     * Writing true leaves the adapter untouched. The initializer sets the backing field directly,
     * so it never reaches ui.mAdapter before the views exist.
     */
    private var hasMore = false
        set(value) {
            field = value
            if (!value) ui.mAdapter.stopMore()
        }
    /**
     * Has no storage of its own: reads and writes go to ui.data, whose setter passes the list to
     * the adapter.
     */
    private var data: List<HomeItem>?
        get() = ui.data
        set(value) {
            ui.data = value
        }
    /**
     * True while a list request is in flight. It is shared by loadMore and refresh.
     */
    private var loading = false

    /**
     * Created together with the fragment, before any view exists. Its lateinit rv and mAdapter are
     * assigned only in createView, so writes to hasMore or data need onCreateView to have run
     * first.
     */
    private val ui = HomeHomeFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back from the activity to the context and then to globalContext, so createView
        // always gets some Context.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These keys match the ones written in onSaveInstanceState. Both values are null on a
        // first creation.
        val headerData = savedInstanceState?.getParcelable<HomeAdvs>("headerData")
        val data = savedInstanceState?.getParcelableArrayList<HomeItem>("data")

        // The header and the list are restored separately. A saved header skips indexShow even
        // when no list was saved.
        if (headerData == null) {
            // The names in this string match the advs fields that HomeHomeHeadUI's data setter
            // reads.
            Apis.api.indexShow(HomeAdvParams("app_banner, app_footer, app_new_goods, app_brand_recommend"))
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribe({ ui.header.ui.data = it },
                            { onError(it) })
        } else {
            // If the header view is not built yet, the setter's null-safe calls skip the views,
            // and createView later reads data itself.
            ui.header.ui.data = headerData
        }

        if (data == null) {
            // also fires the refresh listener, which loads the first page
            ui.rv.setRefreshing(true, true)
        } else {
            // Goes through the UI setter, so the restored list reaches the adapter at once.
            ui.data = data
            ui.rv.setRefreshing(false)
            loading = false

            // data is non-null only when savedInstanceState was non-null, so this !! cannot throw.
            page = savedInstanceState!!.getInt("page")
            // Uses the setter, so a saved false stops the load-more footer right away.
            hasMore = savedInstanceState.getBoolean("hasMore")
        }
    }

    /**
     * Called by the adapter's load-more footer. Fetches the next page and appends it to the
     * current list.
     */
    internal fun loadMore() {
        // One flag guards both loadMore and refresh, so a refresh during a pending load-more is
        // skipped and a late page is never appended to a refreshed list.
        if (loading) return
        loading = true
        Apis.api.indexGoodsList(page + 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // page advances only on success, so after a failure the next attempt asks for
                    // the same page again.
                    page++
                    if (data == null) {
                        data = it
                    } else {
                        // Builds a new combined list and hands the whole of it to the adapter
                        // through the UI setter.
                        data = data!! + it
                    }
                    loading = false
                    // A short page ends paging. With limit 20, a page of 20 keeps hasMore true,
                    // while a page of 7 sets it false and stops the footer. An exactly full last
                    // page costs one more request before paging ends.
                    hasMore = it.size >= limit
                    // Clears the spinner, which the first load started through setRefreshing(true,
                    // true).
                    ui.rv.setRefreshing(false)
                }) {
                    onError(it)
                    loading = false
                    // On failure the footer is paused, so scrolling does not keep retrying.
                    ui.mAdapter.pauseMore()
                    ui.rv.setRefreshing(false)
                }
    }

    /**
     * Pull-to-refresh handler. Reloads the header adverts and page 1, replacing the list instead
     * of appending to it.
     */
    internal fun refresh() {
        // This request is issued before the loading check, so the header reloads even while a list
        // request is pending.
        Apis.api.indexShow(HomeAdvParams("app_banner, app_footer, app_new_goods, app_brand_recommend"))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ ui.header.ui.data = it },
                        { onError(it) })

        // When this returns early, the spinner stays visible until the pending request's callback
        // calls setRefreshing(false).
        if (loading) return
        loading = true

        Apis.api.indexGoodsList(1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // The page and the list change only on success. A failed refresh keeps the
                    // previous page number and items.
                    page = 1
                    data = it
                    loading = false
                    hasMore = it.size >= limit
                    ui.rv.setRefreshing(false)
                }) {
                    // This failure path does not pause the footer, unlike the one in loadMore.
                    onError(it)
                    loading = false
                    ui.rv.setRefreshing(false)
                }
    }

    /**
     * Holds the view tree and the item list. Its owner is the fragment, whose refresh and loadMore
     * are wired in as callbacks.
     */
    inner class HomeHomeFragmentUI : AnkoComponent<HomeHomeFragment> {

        /**
         * Stays null until the first page arrives. Writing null keeps whatever the adapter already
         * shows.
         */
        var data: List<HomeItem>? = null
            set(value) {
                field = value
                if (value != null) mAdapter.setData(value)
            }

        lateinit var rv: EasyRecyclerView
        lateinit var mAdapter: AnkoAdapter<HomeItem>
        /**
         * Created eagerly, so its HomeHomeHeadUI can receive data before the adapter builds the
         * header view.
         */
        val header = HomeHomeHeadItem()

        override fun createView(ui: AnkoContext<HomeHomeFragment>) =
                with(ui) {
                    frameLayout {
                        backgroundColor = Color.WHITE

                        rv = ankoView(::EasyRecyclerView, 0) {
                            backgroundColor = cf2
                            overScrollMode = View.OVER_SCROLL_NEVER
                            setLayoutManager(LinearLayoutManager(ctx))

                            // Starts from data if it is already set, otherwise from an empty list.
                            // The header is added ahead of the items.
                            mAdapter = AnkoAdapter(ctx, (data ?: listOf()), { HomeItemUI() }).apply { addHeader(header) }
                            // Shows layout_loading at the end of the list and calls owner.loadMore
                            // when that footer is reached. The fragment controls the footer
                            // through stopMore and pauseMore.
                            mAdapter.setMore(R.layout.layout_loading, { owner.loadMore() })

                            // Fires both on a user pull and on setRefreshing(true, true) in
                            // onViewCreated.
                            setRefreshListener { owner.refresh() }
                            adapter = mAdapter

                            // Colour 0 is fully transparent, so the 8dp gaps between rows show the
                            // cf2 background.
                            addItemDecoration(DividerDecoration(0, 8.dp))
                        }.lparams(matchParent, matchParent)

                        // With only END gravity set, the button sits in the top end corner above
                        // the list.
                        imageView(R.drawable.ic_cord_home) {
                            onClick {
                                // canScrollVertically(-1) is true only when content lies above the
                                // viewport, so a tap at the top does nothing.
                                if (rv.recyclerView.canScrollVertically(-1)) rv.recyclerView.smoothScrollToPosition(0)
                            }
                        }.lparams {
                            gravity = Gravity.END
                        }
                    }
                }
    }

    /**
     * Lets the adapter use HomeHomeHeadUI as its header. onBindView is empty because the header
     * refreshes through its own data setter, not on bind.
     */
    inner class HomeHomeHeadItem(val ui: HomeHomeHeadUI = HomeHomeHeadUI()) : RecyclerArrayAdapter.ItemView {
        override fun onCreateView(parent: ViewGroup) = ui.createView(AnkoContext.create(parent.context, parent, false))
        override fun onBindView(headerView: View?) {}
    }


    class HomeHomeHeadUI : AbsAnkoComponent<HomeAdvs> {

        /**
         * Null until createView runs. The data setter uses ?. so that data arriving earlier is
         * stored and then applied by createView.
         */
        private var bannerView: BannerView<AdvCommon>? = null
        private var newsAdapter: AnkoAdapter<AdvCommon>? = null
        private var brandsAdapter: AnkoAdapter<AdvCommon>? = null

        private val advFooterUI = BaseAdvItemUI(4.356643f)

        override var data: HomeAdvs? = null
            set(value) {
                field = value
                if (value != null) {
                    // A missing list becomes an empty one, so the adapters are cleared instead of
                    // keeping old items.
                    newsAdapter?.setData(value.advs.app_new_goods ?: listOf())
                    brandsAdapter?.setData(value.advs.app_brand_recommend ?: listOf())
                    bannerView?.setDataList(value.advs.app_banner ?: listOf())
                    bannerView?.start()
                    // The footer is visible only when app_footer has at least one entry, and only
                    // the first entry is shown.
                    advFooterUI.visibleOrGone(value.advs.app_footer != null && !(value.advs.app_footer!!.isEmpty()))
                    if (value.advs.app_footer != null && !(value.advs.app_footer!!.isEmpty())) {
                        advFooterUI.data = value.advs.app_footer!![0]
                    }
                }
            }

        /**
         * Builds the header from top to bottom: banner, slogans, shortcuts, new-goods title and
         * list, brand title and list, footer advert, and a last title that sits directly above the
         * fragment's item list.
         */
        override fun createView(ui: AnkoContext<out ViewGroup>) =
                with(ui) {
                    verticalLayout {
                        backgroundColor = Color.WHITE
                        // Inflated without attaching to the parent. It is added by hand at the end
                        // of this block, after the banner factory is set.
                        LayoutInflater.from(ctx).inflate(R.layout.banner_ad, this@verticalLayout, false).apply {
                            // The cast throws if the root of banner_ad is not a RelativeLayout.
                            this as RelativeLayout
                            isFocusable = false
                            isFocusableInTouchMode = false

                            // Unchecked generic cast: only BannerView itself is checked at
                            // runtime, not AdvCommon.
                            bannerView = findViewById(R.id.banner1) as BannerView<AdvCommon>
                            bannerView!!.setViewFactory(object : BannerView.ViewFactory<AdvCommon> {

                                // Each banner page is a full-size SimpleDraweeView whose image is
                                // requested at screen width by two thirds of it. For example, a
                                // width of 1080 asks for 1080 by 720.
                                override fun create(item: AdvCommon, position: Int, container: ViewGroup): SimpleDraweeView {

                                    return SimpleDraweeView(container.context).apply {
                                        layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                                        setImageUrlWith(item.adv_pic, UiUtils.screenWidth, UiUtils.screenWidth * 2 / 3)

                                        setOnClickListener { onAdvClick(item) }
                                    }
                                }
                            })

                            // After 20 ms, applies any banner list that data already holds, so
                            // data set before the banner existed still reaches it.
                            postDelayed({
                                val banners = data?.advs?.app_banner
                                if (banners != null) {
                                    bannerView?.setDataList(banners)
                                    bannerView?.start()
                                }
                            }, 20)

                            this@verticalLayout.addView(this)
                        }

                        linearLayout {
                            // Four slogan cells of equal weight share the row width.
                            slog("往返包邮")
                            slog("五星护理")
                            slog("环保时尚")
                            slog("方便快捷")
                            verticalPadding = 8.dp
                            horizontalPadding = 24.dp
                        }.lparams(matchParent, wrapContent)

                        linearLayout {
                            verticalPadding = 12.dp
                            // Two equal-weight shortcut cells. The first opens SearchActivity and
                            // the second opens OrdersActivity with 4.
                            retRunt(R.raw.ic_rent, "RENT", "我要租包", { SearchActivity.start() })
                            retRunt(R.raw.ic_return, "RETURN", "我要还包", { OrdersActivity.start(4) })
                        }

                        header("新品推荐")

                        // The adapters are kept in fields so that the data setter can replace
                        // their contents later.
                        newsAdapter = AnkoAdapter(ctx, (data?.advs?.app_new_goods ?: listOf()), { BaseAdvItemUI(null, 130.dp, 200.dp) })
                        horizontalRecyclerView { adapter = newsAdapter }

                        header("品牌大片精选")

                        brandsAdapter = AnkoAdapter(ctx, (data?.advs?.app_brand_recommend ?: listOf()), { BaseAdvItemUI(null, 200.dp, 290.dp) })
                        horizontalRecyclerView { adapter = brandsAdapter }

                        // createDelegate places the footer advert's view directly into this
                        // vertical layout.
                        advFooterUI.createView(AnkoContext.createDelegate(this))

                        header("易美优选")
                    }
                }

        /**
         * One weighted slogan cell: an 8dp icon, a 6dp gap and 10sp text. Zero width with weight 1
         * makes the cells split the row equally.
         */
        private fun _LinearLayout.slog(string: String) = linearLayout {
            gravity = Gravity.CENTER

            imageView().apply { setImageResource(R.mipmap.home_icon) }.lparams(width = 8.dp, height = 8.dp)
            space().lparams(6.dp, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            textView() {
                textSize = 10f
                text = string
            }
        }.lparams(width = 0, height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
            weight = 1f
        }

        /**
         * A centred bold title between two copies of the same line image. The right copy is
         * rotated 180 degrees so it mirrors the left.
         */
        private fun _LinearLayout.header(string: String) = linearLayout {
            gravity = Gravity.CENTER
            imageView().apply { setImageResource(R.mipmap.home_line_left) }
            textView() {
                horizontalPadding = 16.dp
                textColor = Color.BLACK
                textSize = 18f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = string
            }
            imageView().apply { rotation = 180f; setImageResource(R.mipmap.home_line_left) }
        }.lparams(matchParent, wrapContent) { verticalMargin = 12.dp }

        /**
         * A horizontal, non-focusable list with 8dp item spacing. init runs last, after the layout
         * manager is set, so the caller's adapter assignment comes after setup.
         */
        private fun _LinearLayout.horizontalRecyclerView(init: _RecyclerView.() -> Unit) =
                recyclerView {
                    isFocusable = false
                    isFocusableInTouchMode = false
                    overScrollMode = View.OVER_SCROLL_NEVER

                    isHorizontalScrollBarEnabled = false
                    isVerticalScrollBarEnabled = false
                    // Turning clipping off lets the items draw into the padding and beyond the
                    // list's bounds.
                    clipToPadding = false
                    clipChildren = false
                    addItemDecoration(SpaceDecoration(8.dp))
                    layoutManager = LinearLayoutManager(this@horizontalRecyclerView.context, RecyclerView.HORIZONTAL, false)

                    init.invoke(this)
                }

        /**
         * One weighted shortcut cell: an 80dp image from a raw resource, English and Chinese
         * labels, and a chevron. A tap anywhere on the cell calls l.
         */
        private fun _LinearLayout.retRunt(img: Int, textEng: String, textChn: String, l: () -> Unit) = linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            ankoView(::SimpleDraweeView, 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                // A zero duration shows the image at once, with no fade-in.
                hierarchy.fadeDuration = 0

                aspectRatio = 1f
                // Passing the old controller lets Fresco reuse it. The URI points at the raw
                // resource id, and animated images start playing automatically.
                controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(controller)
                        .setUri(UriUtil.getUriForResourceId(img))
                        .setAutoPlayAnimations(true)
                        .build()
            }.lparams(80.dp, 80.dp)
            space().lparams(8.dp, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL

                view { backgroundColor = Color.BLACK }.lparams(width = 8.dp, height = 1.dp)
                space().lparams(0, 24.dp)
                textView() {
                    textSize = 15f
                    textColor = Color.BLACK
                    text = textEng
                }
                textView() {
                    textSize = 10f
                    textColor = c33
                    text = textChn
                }
            }.lparams(width = 0, height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT) { weight = 1f }

            imageView().apply {
                setImageResource(R.drawable.ic_chevron_right_2f_24dp)
            }.lparams { gravity = Gravity.CENTER_VERTICAL }
            // An 8dp spacer after the chevron, with zero weight.
            space().lparams(8.dp, 0, 0f)

            setOnClickListener { l.invoke() }
        }.lparams(width = 0, height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT) { weight = 1f }
    }

    companion object {
        /**
         * Page size for indexGoodsList, and also the threshold that decides hasMore.
         */
        const val limit = 20
        fun newInstance() = HomeHomeFragment()
    }

    /**
     * Writes the header adverts, the item list, the page and hasMore under the keys that
     * onViewCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putAll(bundleOf(
                "headerData" to ui.header.ui.data,
                "data" to data,
                "page" to page,
                "hasMore" to hasMore
        ))
    }
}
