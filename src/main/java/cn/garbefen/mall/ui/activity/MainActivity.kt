/*
 * Hosts a four-page main screen switched by a bottom bar, and also serves as a shared host for
 * filter panels that other code opens by posting events on RxBus. A price range picker and an
 * origin picker share one overlay, ll_main, and a category drawer is rebuilt from the cached
 * goodsCategory data each time it is opened. Each open event's type is kept in the type field or
 * captured by the drawer's listeners, and the chosen filter goes back out as a new RxBus event.
 * The file also handles the tab index passed in the launch Intent, one kind of activity result,
 * and a press-back-twice-to-exit rule.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.ce5
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.FromSelectedEvent
import cn.garbefen.mall.model.GoodsCategory
import cn.garbefen.mall.model.GoodsCategorySelectedEvent
import cn.garbefen.mall.model.PriceRangeSelectedEvent
import cn.garbefen.mall.model.RequestOpenDrawerEvent
import cn.garbefen.mall.model.RequestOpenFromPickerEvent
import cn.garbefen.mall.model.RequestOpenPricePickerEvent
import cn.garbefen.mall.model.SelectedMainActivityFragmentEvent
import cn.garbefen.mall.ui.adapter.MainPagerAdapter
import cn.garbefen.mall.ui.component.GoodsCategorySelectorUI
import cn.garbefen.mall.ui.component.TextSelectorUI
import cn.garbefen.mall.ui.view.vp.NoSlidingViewPager
import cn.garbefen.mall.util.HawkDelegate
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack
import com.edmodo.rangebar.RangeBar
import com.jaeger.library.StatusBarUtil
import com.roughike.bottombar.BottomBar
import com.roughike.bottombar.OnTabSelectListener
import com.roughike.bottombar.TabSelectionInterceptor
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.opaque
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

class MainActivity : BaseActivity() {
    /**
     * Category data for the drawer, read and written through HawkDelegate. Null means it has not
     * been loaded yet, which triggers a fetch here and in the drawer handler.
     */
    var goodsCategory by HawkDelegate<GoodsCategory?>()
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so the translucent status bar
        // and its dark-icon flag are applied together only on M and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentForImageViewInFragment(this, 1, null)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val rangeBarPrice = findViewById<RangeBar>(R.id.rangeBarMain)
        rangeBarPrice.setConnectingLineColor(0xfdb684.opaque)
        // 51 ticks give thumb indices 0 to 50. The listener and the open handler treat index 50 as
        // "no upper limit".
        rangeBarPrice.setTickCount(51)
        rangeBarPrice.setTickHeight(0.0f)
        rangeBarPrice.setThumbColorNormal(0xfdb684.opaque)
        rangeBarPrice.setThumbColorPressed(0xffa070.opaque)
        rangeBarPrice.setThumbRadius(4.0f)
        rangeBarPrice.setConnectingLineWeight(2f)
        rangeBarPrice.setBarWeight(2.dpf)
        rangeBarPrice.setBarColor(0xfbf2eb.opaque)

        rangeBarPrice.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onIndexChangeListener(bar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
                // Label cases, traced: left 0 and right 50 shows "全部"; left 10 and right 50 shows
                // "¥ 10 以上"; left 10 and right 30 shows "¥ 10 - ¥ 30".
                if (rightThumbIndex == 50) {
                    if (leftThumbIndex == 0) {
                        findViewById<TextView>(R.id.tvPriceRange).text = "全部"
                    } else {
                        findViewById<TextView>(R.id.tvPriceRange).text = "¥ ${leftThumbIndex} 以上"
                    }
                } else {
                    findViewById<TextView>(R.id.tvPriceRange).text = "¥ ${leftThumbIndex} - ¥ ${rightThumbIndex}"
                }
            }
        })

        // Posts the current thumb indices as the chosen range, then hides the overlay and both
        // panels so the next open event starts from a hidden state.
        findViewById<TextView>(R.id.btnPriceConfirm).setOnClickListener {
            val left = findViewById<RangeBar>(R.id.rangeBarMain).leftIndex
            val right = findViewById<RangeBar>(R.id.rangeBarMain).rightIndex

            RxBus.post(PriceRangeSelectedEvent(left, right, 0))
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }
        findViewById<TextView>(R.id.btnPriceReset).setOnClickListener {
            // Null bounds in the event mean no price limit. This is the same state that the open
            // handler maps back to indices 0 and 50.
            RxBus.post(PriceRangeSelectedEvent(null, null, 0))
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.cbFromChina).setOnClickListener {
            // Origin codes are 0 for China, 1 for overseas and 2 for all. They match event.which in
            // the RequestOpenFromPickerEvent handler.
            RxBus.post(FromSelectedEvent(0, type))
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.cbFromOversea).setOnClickListener {
            RxBus.post(FromSelectedEvent(1, type))
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.cbFromAll).setOnClickListener {
            RxBus.post(FromSelectedEvent(2, type))
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }
        // A tap on the overlay container itself dismisses it without posting any selection.
        findViewById<LinearLayout>(R.id.ll_main).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
        }

        // Locked closed so the drawer cannot be swiped open. It only opens through openDrawer in
        // the RequestOpenDrawerEvent handler.
        findViewById<DrawerLayout>(R.id.drawerLayoutMain).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Starts loading the category data early if nothing is cached, so the drawer can usually
        // open without waiting. Errors are not surfaced here, and the drawer handler retries when
        // the value is still null.
        if (goodsCategory == null) {
            Apis.api.goodsCategory().subscribeOn(Schedulers.io()).map(::unpack)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeSilent { cate ->
                goodsCategory = cate
            }
        }

        // Saves the requester's type for the later posted result, then shows the price panel. A
        // null left or right bound falls back to 0 or 50, the full range.
        RxBus.subject.ofType(RequestOpenPricePickerEvent::class.java).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).subscribeSilent { event ->
            type = event.type
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.GONE
            findViewById<RangeBar>(R.id.rangeBarMain).setThumbIndices(event.left?.toInt() ?:0, event.right?.toInt()?:50)
        }

        // Shows the origin panel with a check mark only on the row whose code equals event.which.
        // A value outside 0 to 2 leaves all three marks hidden.
        RxBus.subject.ofType(RequestOpenFromPickerEvent::class.java).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).ss { event ->
            type = event.type
            findViewById<ImageView>(R.id.ivCheckChina).run {
                if (event.which == 0)
                    visibility = View.VISIBLE
                else
                    visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivCheckOversea).run {
                if (event.which == 1)
                    visibility = View.VISIBLE
                else
                    visibility = View.GONE
            }
            findViewById<ImageView>(R.id.ivCheckAll).run {
                if (event.which == 2)
                    visibility = View.VISIBLE
                else
                    visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_main).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llPricePicker).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFromPicker).visibility = View.VISIBLE
        }

        // Each open request checks the cache at that moment. When it is empty, the fetch stores
        // the result through doOnNext and is cut off as soon as the progress observable from
        // UiUtils emits. Otherwise the cached value is used directly.
        RxBus.subject.ofType(RequestOpenDrawerEvent::class.java).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).ss { event ->

            (if (goodsCategory == null) {
                Apis.api.goodsCategory().subscribeOn(Schedulers.io()).map(::unpack)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            goodsCategory = it
                        }.takeUntil(UiUtils.progress(this).toObservable<Any>())
            } else {
                Observable.just(goodsCategory)
            }).ss { goodsCatery ->
                if (goodsCatery != null) {
                    val categorySelector = GoodsCategorySelectorUI()
                    val sceneSelector = TextSelectorUI()
                    val seasonSelector = TextSelectorUI()
                    val newestSelector = TextSelectorUI()

                    // Adds a bold 16sp heading with 16dp horizontal and 8dp vertical padding to
                    // the given layout.
                    val addTitle = { parent: LinearLayout, title: String ->
                        with(parent) {
                            textView {
                                textSize = 16f;typeface = Typeface.defaultFromStyle(Typeface.BOLD);textColor = Color.BLACK
                                horizontalPadding = 16.dp
                                verticalPadding = 8.dp
                                text = title
                            }
                        }
                    }
                    // Adds a full-width, 4dp-high bar in color ce5 between sections.
                    val addDivider = { parent: LinearLayout ->
                        with(parent) {
                            view {
                                backgroundColor = ce5
                            }.apply {
                                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4.dp)
                            }
                        }
                    }
                    findViewById<ScrollView>(R.id.llContainerDrawerMain).apply {
                        // A ScrollView accepts only one direct child, and the drawer content is
                        // rebuilt on every open event, so the old vertical layout must be removed
                        // first.
                        removeAllViews()

                        verticalLayout {
                            addTitle(this, "分类")
                            categorySelector.createView(AnkoContext.createDelegate(this))
                            addDivider(this)

                            addTitle(this, "场景")
                            sceneSelector.createView(AnkoContext.createDelegate(this))


                            addDivider(this)
                            addTitle(this, "季节")
                            seasonSelector.createView(AnkoContext.createDelegate(this))

                            addDivider(this)
                            addTitle(this, "最近上新")
                            newestSelector.createView(AnkoContext.createDelegate(this))
                        }
                    }
                    // Restores the previous search. indexOfFirst gives -1 when no item matches,
                    // including when the stored id is null, and -1 is the "nothing selected" value
                    // that the confirm button maps to null.
                    with(event.searchParam) {
                        if (this != null) {
                            categorySelector.setChecked(this.getCategories())
                            sceneSelector.checkedPosition = goodsCatery.scene.indexOfFirst{it.tag_id == this.scene_tag_id?.toInt()}
                            seasonSelector.checkedPosition = goodsCatery.season.indexOfFirst{it.tag_id == this.season_tag_id?.toInt()}
                            newestSelector.checkedPosition = goodsCatery.newest.indexOfFirst{it.day == this.day?.toInt()}
                        }
                    }

                    // The selectors receive their option lists in the same order as
                    // goodsCatery.scene, season and newest. This is needed because the confirm
                    // button indexes those lists by the selected position.
                    categorySelector.data = goodsCatery.category
                    sceneSelector.setData(goodsCatery.scene.map { it.tag_name })
                    seasonSelector.setData(goodsCatery.season.map { it.tag_name })
                    newestSelector.setData(goodsCatery.newest.map { it.desc })

                    // Both buttons get new listeners on every open, so each one captures this
                    // open's event.type, selectors and category data. Clear posts an event
                    // carrying only the type.
                    findViewById<TextView>(R.id.btnClearDrawerMain).setOnClickListener {
                        RxBus.post(GoodsCategorySelectedEvent(type = event.type))
                        findViewById<DrawerLayout>(R.id.drawerLayoutMain).closeDrawer(Gravity.END)
                    }
                    findViewById<TextView>(R.id.btnConfirmDrawerMain).setOnClickListener {
                        val category = categorySelector.checked
                        val scenePosition = sceneSelector.checkedPosition
                        val seasonPosition = seasonSelector.checkedPosition
                        val newestPosition = newestSelector.checkedPosition
                        // Turns each selected position back into its data item, for example
                        // scenePosition 2 becomes goodsCatery.scene[2], and -1 becomes null.
                        val scene = if (scenePosition == -1) null else goodsCatery.scene[scenePosition]
                        val season = if (seasonPosition == -1) null else goodsCatery.season[seasonPosition]
                        val newest = if (newestPosition == -1) null else goodsCatery.newest[newestPosition]
                        RxBus.post(GoodsCategorySelectedEvent(category, scene, season, newest, event.type))
                        findViewById<DrawerLayout>(R.id.drawerLayoutMain).closeDrawer(Gravity.END)
                    }
                    findViewById<DrawerLayout>(R.id.drawerLayoutMain).openDrawer(Gravity.END)
                }
            }
        }

        // Pages 0 to 3 of this pager match the four tab ids handled in onTabSelected below.
        findViewById<NoSlidingViewPager>(R.id.vp_main).adapter = MainPagerAdapter(supportFragmentManager)
        findViewById<BottomBar>(R.id.bottomBar).setTabSelectionInterceptor(object : TabSelectionInterceptor {
            override fun shouldInterceptTabSelection(oldTabId: Int, newTabId: Int): Boolean {
                // Returning true blocks the switch, so the shop tab only opens when
                // UIM.checkUser() returns true. Every other tab is never blocked.
                return newTabId == R.id.tab_shop && !UIM.checkUser()
            }
        })
        findViewById<BottomBar>(R.id.bottomBar).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelected(tabId: Int) {
                try {
                    // Jumps straight to the page without a scroll animation. Any exception while
                    // switching is logged instead of crashing the activity.
                    when (tabId) {
                        R.id.tab_home -> findViewById<NoSlidingViewPager>(R.id.vp_main).setCurrentItem(0, false)
                        R.id.tab_class -> findViewById<NoSlidingViewPager>(R.id.vp_main).setCurrentItem(1, false)
                        R.id.tab_shop -> findViewById<NoSlidingViewPager>(R.id.vp_main).setCurrentItem(2, false)
                        R.id.tab_me -> findViewById<NoSlidingViewPager>(R.id.vp_main).setCurrentItem(3, false)
                    }
                } catch (e: Exception) {
                    L.w(e)
                }
            }
        })

        // The "i" extra comes from startClear. The default of -1 means no tab was requested, so
        // the bottom bar keeps its initial tab.
        intent.getIntExtra("i", -1).run {
            if (this != -1) {
                findViewById<BottomBar>(R.id.bottomBar).selectTabAtPosition(this)
            }
        }

        // Lets other code switch tabs by position. Negative positions are ignored.
        RxBus.subject.ofType(SelectedMainActivityFragmentEvent::class.java).observeOn(AndroidSchedulers.mainThread()).bindToLifecycle(this).subscribeSilent { event ->
            if (event.which >= 0) {
                findViewById<BottomBar>(R.id.bottomBar).selectTabAtPosition(event.which)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        L.d("req: $requestCode, res: $resultCode, data: $data")
        // Only a successful result for request code 0 that carries data is handled. Its "result"
        // string is logged before the host check.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            data.getStringExtra("result").apply {
                L.d(this)
                // Only http or https links whose parsed host is shop.example or one of its subdomains
                // are opened in BrowserActivity. Other results are only logged.
                val uri = Uri.parse(this)
                if (uri.scheme in listOf("http", "https") && uri.host.let { it == "shop.example" || it?.endsWith(".shop.example") == true }) {
                    BrowserActivity.start(this)
                }
            }
        }
    }

    /**
     * The time of the last back press that showed the exit hint. Starting at 0 means the first
     * press always shows the hint.
     */
    private var lastBackPressTime: Long = 0
    override fun onBackPressed() {
        val nowDate = System.currentTimeMillis()
        // Example: a press at 10000 ms shows the hint. A second press at 11500 ms is 1500 ms
        // later, not over 2000, so the activity closes. A second press at 12500 ms would show the
        // hint again instead.
        if (nowDate - lastBackPressTime > 2000) {
            lastBackPressTime = nowDate
            toast("再按一次退出程序")
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Holds the type from the latest price or origin open event, and is read by the origin rows
     * when they post FromSelectedEvent.
     */
    private var type: Int = 0

    companion object {
        /**
         * Starts from globalContext rather than an Activity, so FLAG_ACTIVITY_NEW_TASK is required
         * for startActivity to accept the call.
         */
        fun start() {
            val context = globalContext
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * CLEAR_TASK together with NEW_TASK removes every activity in the existing task and makes
         * this MainActivity the new root, opened on tab position i through the "i" extra.
         */
        fun startClear(i: Int) {
            val intent = Intent(globalContext, MainActivity::class.java).apply {
                putExtra("i", i)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            globalContext.startActivity(intent)
        }
    }
}
