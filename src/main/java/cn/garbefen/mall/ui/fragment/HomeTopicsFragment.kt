/*
 * Shows a scrolling list of topics: a header holding an auto-starting banner, a title row and one
 * middle item, followed by one row per bottom item. The topic list is fetched when the view is
 * created and again on each pull-to-refresh. Each successful result is stored in the fragment's
 * topicListWrapper, whose setter passes it on to the list adapter and to the header UI. The header
 * may be built before or after the data arrives, so it reads the stored wrapper when built and the
 * setter updates it once it exists. Tapping a banner image opens its topic link in the browser
 * screen.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.TopicListItem
import cn.garbefen.mall.model.TopicListWrapper
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.TopicItemUI
import cn.garbefen.mall.ui.component.TopicMiddleUI
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.unpack

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class HomeTopicsFragment : BaseFragment() {
    companion object {
        fun newInstance(): HomeTopicsFragment = HomeTopicsFragment()
    }

    private val ui: MUI = MUI()

    /**
     * The Anko layout is built against the first available context: the activity, then the
     * fragment's own context, then the app-wide one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request runs on the IO scheduler, is unpacked there, and is delivered on the main
        // thread. Binding to the fragment's lifecycle drops the result if the fragment goes away
        // first. A failure goes to onError and leaves the stored wrapper unchanged.
        Apis.api.topicList()
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this).subscribe({ entity -> topicListWrapper = entity }, ::onError)
    }

    /**
     * Holds the latest topic list. A non-null value pushes app_bottom into the adapter and the
     * whole wrapper into the header; a null value is stored but changes nothing on screen. It must
     * only be set after onCreateView, because the adapter it feeds is lateinit and is created
     * there.
     */
    private var topicListWrapper: TopicListWrapper? = null
        set(value) {
            field = value

            field?.let {
                ui.data = it.app_bottom

                ui.headerUI.topicListWrapper = it
            }
        }

    inner class MUI : AnkoComponent<HomeTopicsFragment> {

        /**
         * The same instance is handed to MHeadItem, so the wrapper setter reaches the header that
         * the list actually shows.
         */
        val headerUI = MHeaderUI()

        lateinit var ankoAdapter: AnkoAdapter<TopicListItem>

        /**
         * Rows shown below the header. A non-null value replaces the adapter contents; null keeps
         * what is already shown.
         */
        var data: List<TopicListItem>? = null
            set(value) {
                field = value
                if (value != null) ankoAdapter.setData(value)
            }

        lateinit var rv: EasyRecyclerView

        override fun createView(ui: AnkoContext<HomeTopicsFragment>): View = with(ui) {
            verticalLayout {

                backgroundColor = Color.WHITE

                rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    backgroundColor = cf2

                    overScrollMode = View.OVER_SCROLL_NEVER


                    layoutManager = LinearLayoutManager(ctx)

                    // data is normally still null at this point, so the adapter starts empty and
                    // is filled later through the data setter.
                    ankoAdapter = AnkoAdapter(ctx, objects = data ?: emptyList<TopicListItem>()) { TopicItemUI() }
                    ankoAdapter.addHeader(MHeadItem(headerUI))
                    adapter = ankoAdapter

                    // Inside this lambda, this is the recycler view, so the refresh request is
                    // tied to the view's lifecycle rather than the fragment's. On failure the
                    // spinner is stopped here; on success the result only goes through the wrapper
                    // setter.
                    setRefreshListener {
                        Apis.api.topicList()
                                .subscribeOn(Schedulers.io())
                                .map { unpack(it) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .bindToLifecycle(this).subscribe({ entity -> ui.owner.topicListWrapper = entity }, { onError(it); setRefreshing(false) })
                    }

                    // Rows are separated by an 8 dp gap drawn in the same colour as the list
                    // background.
                    addItemDecoration(DividerDecoration(cf2, getDp(8)))

                }.lparams(matchParent, matchParent)

            }


        }

    }

    /**
     * Fits MHeaderUI into the adapter's header slot. Each time the adapter creates the header
     * view, the UI is rebuilt. Binding does nothing, because content reaches the header through
     * MHeaderUI's setter.
     */
    private inner class MHeadItem(private val ui: MHeaderUI = MHeaderUI()) : RecyclerArrayAdapter.ItemView {
        override fun onCreateView(parent: ViewGroup): View = ui.createView(AnkoContext.create(parent.context, parent))
        override fun onBindView(headerView: View?) {
        }
    }

    inner class MHeaderUI : AnkoComponent<ViewGroup> {

        private val middleUI = TopicMiddleUI()

        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                ankoView({ LayoutInflater.from(it).inflate(R.layout.banner_ad, this@verticalLayout, false) as RelativeLayout }, theme = 0) {
                    isFocusable = false
                    isFocusableInTouchMode = false

                    // The banner found here is kept in bannerView, so a later wrapper update can
                    // refill and restart it.
                    bannerView = findViewById(R.id.banner1) as BannerView<TopicListItem>

                    // Builds one image per banner item, sized to fill the banner.
                    bannerView!!.setViewFactory { item, position, container ->
                        SimpleDraweeView(container.context).apply {
                            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)

                            val url = item.topic_img
                            val lp = layoutParams
                            // The match-parent params set just above leave lp.width not positive,
                            // so the else branch runs and builds a Fresco controller straight from
                            // the URL, with animations auto-playing.
                            if (lp != null && lp.width > 0 && url != null) {
                                val height = if (lp.height > 0) lp.height else (this.aspectRatio * width).toInt()
                                this.setImageUrlWith(imgUrl = url, width = lp.width, height = height)
                            } else {
                                this.controller = Fresco.newDraweeControllerBuilder()
                                        .setOldController(this.controller)
                                        .setUri(url)
                                        .setAutoPlayAnimations(true)
                                        .build()
                            }

                            setOnClickListener { toTopic(item.topic_view) }
                        }
                    }

                    // Covers data that arrived before this view was built. After a 20 ms delay,
                    // the banner is filled from the stored wrapper and started, if app_top is
                    // present.
                    postDelayed({
                        topicListWrapper?.app_top?.let {
                            bannerView?.setDataList(it)
                            bannerView?.start()
                        }
                    }, 20)
                }




                //有广告的 UI
                header("精选专题")

                // The middle component adds its views directly into this vertical layout, below
                // the title row.
                middleUI.createView(AnkoContext.createDelegate(this@verticalLayout))

                // Only the first app_middle item is used. With no wrapper yet, or an empty list,
                // this is null, and the topicListWrapper setter fills it in later.
                val item = topicListWrapper?.app_middle?.firstOrNull()
                middleUI.data = item

            }
        }

        var bannerView: BannerView<TopicListItem>? = null

        /**
         * Set by the fragment on every successful load. It updates the middle item and restarts
         * the banner with app_top. Before createView runs, bannerView is null, so only the middle
         * data is applied and the delayed post in createView handles the banner.
         */
        var topicListWrapper: TopicListWrapper? = null
            set(value) {
                field = value

                field?.let {
                    middleUI.data = it.app_middle.firstOrNull()


                    bannerView?.setDataList(it.app_top)
                    bannerView?.start()
                }
            }

        /**
         * Builds a centred title row: the line image, the bold 18 sp black text with 16 dp padding
         * on each side, and the same image turned 180 degrees so the two lines mirror each other.
         * The row spans the full width with 12 dp above and below.
         */
        private fun _LinearLayout.header(string: String): LinearLayout {
            return linearLayout {

                gravity = Gravity.CENTER


                imageView {
                    setImageResource(R.mipmap.home_line_left)
                }
                textView {
                    horizontalPadding = getDp(16)

                    textColor = Color.BLACK
                    textSize = 18f.toFloat()
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)

                    text = string
                }
                imageView {
                    setRotation(180f)
                    setImageResource(R.mipmap.home_line_left)
                }

            }.lparams(matchParent, wrapContent) {
                verticalMargin = getDp(12)
            }
        }
    }

    /**
     * Opens the given link in the browser screen. A null link is ignored, so items without
     * topic_view do nothing when tapped.
     */
    fun toTopic(url: String?) {
        url?.let {
            BrowserActivity.start(it)
        }
    }
}
