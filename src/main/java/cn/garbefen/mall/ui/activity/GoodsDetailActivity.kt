/*
 * Shows the detail page of one rental product, identified by the "gid" extra, and lets the user
 * like it, open a package box, add it to a box or go on to order confirmation. fetchData loads the
 * product and assigns it to goodsDetail, which only forwards to MUI.data; that setter fills every
 * view, so any assignment, even of the same value again, re-renders the page. Two streams started
 * in onCreate, User query emissions and PackageItemRefreshEvent on RxBus, re-assign the current
 * value so the like icon and box badge follow state kept elsewhere. MUI must build its views
 * before any data is assigned, since the setter writes straight into lateinit fields. Whether a
 * product has isTryGoods == 1 decides which box holder, box screen and add screen are used
 * throughout.
 */
package cn.garbefen.mall.ui.activity

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.GoodsDetail
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.PackageItemRefreshEvent
import cn.garbefen.mall.model.Rule
import cn.garbefen.mall.model.User
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CommentItemUI
import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.queryAllAsFlowable
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.*
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Holds the screen logic; layout and rendering live in the nested MUI, which calls back into the
 * internal methods here from the bottom bar.
 */
class GoodsDetailActivity : BaseActivity() {

    companion object {

        /**
         * Launches through globalContext instead of a caller's Activity, so FLAG_ACTIVITY_NEW_TASK
         * is added, which Android requires when startActivity is called from a context that is not
         * an Activity. The id travels as the "gid" extra, read back by the gid property.
         */
        fun start(gid: Int) {
            globalContext.startActivity(globalContext.intentFor<GoodsDetailActivity>("gid" to gid).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * Re-read from the intent on every access; a launch without the extra yields 0, which is then
     * sent to the detail request as is.
     */
    val gid: Int get() = intent.getIntExtra("gid", 0)

    /**
     * Has no storage of its own: reads and writes go straight to ui.data, so an assignment here
     * runs MUI's rendering setter, and "goodsDetail = goodsDetail" is how the page is redrawn with
     * fresh holder and cart state.
     */
    var goodsDetail: GoodsDetail?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    /**
     * Created with the activity but holds no views until setContentView runs createView in
     * onCreate.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: the data setter touches lateinit views, and both subscriptions below
        // may assign before the network result arrives.
        ui.setContentView(this)
        // Re-renders whenever the User query emits; while the detail is still null the setter only
        // stores null and leaves the views as built. The subscription is bound to the activity
        // lifecycle, so it ends with the screen.
        User().queryAllAsFlowable()
                .bindToLifecycle(this)
                .subscribeSilent {
                    goodsDetail = goodsDetail
                }
        fetchData()
        // Box contents changed elsewhere arrive as this event; the redraw runs on the main thread
        // so the badge count, read from PackageHolder or LargePackageHolder in the setter, stays
        // current.
        RxBus.subject.ofType(PackageItemRefreshEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribeSilent {
                    goodsDetail = goodsDetail
                }
    }

    /**
     * Loads the full product, or reloads it after a cart change, and hands it to the renderer; a
     * failed load reports the error and closes the screen, since there is nothing to display.
     */
    private fun fetchData() {
        // The request runs on the io scheduler, its wrapper is opened by unpack (whose failure
        // reaches the error branch), and the result lands on the main thread. takeUntil ends the
        // stream as soon as the observable derived from UiUtils.progress(this) emits, and
        // bindToLifecycle drops it when the activity ends.
        Apis.api.goodsDetail(UIM.uid, gid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Null>())
                .subscribe({
                    goodsDetail = it
                }, {
                    // onError reports the failure first, then finish closes the page so no
                    // half-filled layout stays on screen.
                    onError(it)
                    finish()
                })

    }

    /**
     * Opens order confirmation only when UIM.checkUser passes and the loaded detail has a gid;
     * before the first load goodsDetail is null and the tap does nothing.
     */
    internal fun toOrderConfirm() {
        if (UIM.checkUser())
            goodsDetail?.detail?.gid?.let { gid ->
                OrderConfirmActivity.start(gid)
            }
    }

    /**
     * Same guard as toOrderConfirm, but takes buyBtn.buyBtnUrl and opens it in BrowserActivity;
     * nothing happens if any link in that chain is null.
     */
    private fun toBuy() {
        if (UIM.checkUser())
            goodsDetail?.buyBtn?.buyBtnUrl?.let { url ->
                BrowserActivity.start(url)
            }
    }

    /**
     * Picks the box screen that matches the product kind: isTryGoods == 1 goes to PackageActivity,
     * any other value to LargePackageActivity. There is no login check here, unlike the other
     * actions.
     */
    internal fun toPackage() {
        goodsDetail?.let {
            if (it.detail.isTryGoods == 1)
                PackageActivity.start()
            else
                LargePackageActivity.start()
        }
    }

    /**
     * 收藏：未加入时加入购物车，已加入时移出购物车
     */
    internal fun addToCart() {
        // cart_id doubles as the liked flag: any value below 1 means not in the cart, so addToCart
        // is sent with the goods id; otherwise reduceCart removes the entry by its cart_id.
        // Example: cart_id 0 sends addToCart(uid, gid); cart_id 57 sends reduceCart(uid, 57).
        if (UIM.checkUser())
            goodsDetail?.let { goodsDetail ->
                if (goodsDetail.detail.cart_id < 1)
                    // Both branches only refetch on success instead of editing local state, so the
                    // new cart_id, and with it the heart icon, comes from the server; errors go to
                    // onError without closing the screen.
                    Apis.api.addToCart(UIM.uid, goodsDetail.detail.gid)
                            .subscribeOn(Schedulers.io())
                            .map { unpack(it) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifecycle(this)
                            .takeUntil(UiUtils.progress(this).toObservable<Null>())
                            .subscribe({ fetchData() }, ::onError)
                else
                    Apis.api.reduceCart(UIM.uid, goodsDetail.detail.cart_id)
                            .subscribeOn(Schedulers.io())
                            .map { unpack(it) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .bindToLifecycle(this)
                            .takeUntil(UiUtils.progress(this).toObservable<Null>())
                            .subscribe({ fetchData() }, ::onError)

            }
    }

    /**
     * Builds the whole layout in createView and keeps references to the views it must later
     * update; the data setter and the three expand flags are the only paths that change them after
     * creation.
     */
    class MUI : AnkoComponent<GoodsDetailActivity> {

        /**
         * Holds image URLs; its page listener keeps the dot row in llIn in step with the visible
         * page.
         */
        lateinit var bannerView: BannerView<String>
        private lateinit var tvTitle: TextView
        private lateinit var tvDeposit: TextView
        private lateinit var tvPoint: TextView
        private lateinit var tvRent: TextView
        private lateinit var tvPackageCount: TextView
        private lateinit var tvLabelOverseas: TextView
        private lateinit var ivHeart: ImageView
        private lateinit var rvRecommend: RecyclerView
        private lateinit var llRules: _LinearLayout
        private lateinit var anchorRules: TextView
        private lateinit var scrollView: ScrollView
        private lateinit var llRulesExp: _LinearLayout
        private lateinit var btnExpRules: TextView
        private lateinit var ivReturnExp: ImageView
        private lateinit var llReturnExp: _LinearLayout
        private lateinit var llRentTimeExp: _LinearLayout
        private lateinit var ivRentTimeExp: ImageView
        /**
         * Two-column recommendation adapter, created empty in createView and refilled by the data
         * setter.
         */
        private lateinit var mAdapter: AnkoAdapter<GoodsCommon>
        private lateinit var tvRentDayLimit: TextView
        /**
         * Renders the first entry of commendList; its views are placed inside the scroll content
         * by createView.
         */
        private val commentItemUI = CommentItemUI()
        /**
         * Optional dot indicator container; when set, the data setter fills it with one dot per
         * image and the banner listener switches the selected dot.
         */
        var llIn: LinearLayout? = null

        /**
         * Storing the value first matters: code below reads data again (the dot loop) and click
         * handlers read it later. Assigning null stores it but changes no view, so the last
         * rendered product stays visible.
         */
        var data: GoodsDetail? = null
            @SuppressLint("SetTextI18n")
            set(value) {
                field = value
                value?.let { goodsDetail ->

                    if (goodsDetail.detail.isTryGoods == 1) {
                        // The badge follows the holder for the product kind. If the holder list is
                        // null the text becomes "null", but the badge is hidden because the size
                        // falls back to 0; with 3 items it shows "3".
                        tvPackageCount.text = PackageHolder.packageItems?.size.toString()
                        tvPackageCount.visibility = if ((PackageHolder.packageItems?.size ?: 0) > 0) View.VISIBLE else View.GONE
                    } else {
                        tvPackageCount.text = LargePackageHolder.largePackageItems?.size.toString()
                        tvPackageCount.visibility = if ((LargePackageHolder.largePackageItems?.size ?: 0) > 0) View.VISIBLE else View.GONE
                    }

                    // The overseas shipping line is shown only for is_overseas == 1.
                    tvLabelOverseas.visibility = if (goodsDetail.detail.is_overseas == 1) View.VISIBLE else View.GONE

                    // firstOrNull gives null for an empty list, which the comment UI receives as
                    // its empty state, the same value createView sets at start.
                    commentItemUI.data = goodsDetail.commendList.firstOrNull()

                    // The banner gets only the goods_image strings, in server order; start runs
                    // again after every render so a reload restarts the carousel.
                    bannerView.setDataList(goodsDetail.imgs.map { it.goods_image })
                    bannerView.start()

                    llIn?.let { llIn ->
                        llIn.removeAllViews()
                        // data here is the value just stored, so the count matches imgs; dots are
                        // rebuilt from scratch each time, with the first one selected to match
                        // page 0. Example: 4 images give dots 0..3, dot 0 selected.
                        for (i in 0.until(data?.imgs?.size ?: 0)) {
                            llIn.imageView {
                                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                                    margin = 2.dp
                                }
                                imageResource = if (i == 0)
                                    R.mipmap.ic_dot_selected
                                else
                                    R.mipmap.ic_dot_unselected
                            }
                        }
                    }

                    // The rent-limit hint with its question mark is shown only when rentDayLimit
                    // exists; its title becomes the text.
                    tvRentDayLimit.text = goodsDetail.detail.rentDayLimit?.title
                    tvRentDayLimit.visibility = if (goodsDetail.detail.rentDayLimit != null) View.VISIBLE else View.GONE

                    // The brand, when present, is wrapped in 【】 and set bold, followed by the
                    // plain goods name; a null brand adds an empty piece, so the title is just the
                    // name.
                    val builder = SpannableStringBuilder().apply {
                        append(goodsDetail.detail.brand_name?.let {
                            "【$it】"
                        } ?: "", StyleSpan(Typeface.BOLD))
                        append(goodsDetail.detail.goods_name)
                    }
                    tvTitle.text = builder

                    // Rebuilds the same two-part text createView starts with: the daily rent in
                    // colorAccent at 1.4 times size, then a plain label. Example: goods_rent 12
                    // gives "¥ 12 / 天    租金".
                    tvRent.text = SpannableStringBuilder().apply {
                        append("¥ ${goodsDetail.detail.goods_rent} / 天", ForegroundColorSpan(colorAccent), RelativeSizeSpan(1.4f))
                        append("    租金")
                    }
                    // Plain concatenation, e.g. goods_deposit 299 gives "押金：¥299";
                    // goods_deposit_desc fills the right-hand text of the same row.
                    tvDeposit.text = "押金：¥" + goodsDetail.detail.goods_deposit
                    tvPoint.text = goodsDetail.detail.goods_deposit_desc

                    // Filled heart for any positive cart_id, outline otherwise; the same threshold
                    // addToCart uses to choose between add and remove.
                    if (goodsDetail.detail.cart_id > 0)
                        ivHeart.setImageResource(R.mipmap.cart_love_icon)
                    else
                        ivHeart.setImageResource(R.mipmap.home_btn_attention)

                    // Both rule containers are cleared first, otherwise each redraw (user change,
                    // box event, cart refetch) would append another copy of every row.
                    llRules.removeAllViews()
                    llRulesExp.removeAllViews()
                    // 前三条规则直接显示，其余放在展开区域
                    val rules = value.detail.rules
                    // minOf keeps both subList calls in range. Example: 5 rules give splitAt 3,
                    // indices 0..2 shown and 3..4 in the hidden part; 2 rules give splitAt 2 and
                    // an empty subList(2, 2) for the hidden part.
                    val splitAt = minOf(3, rules.size)
                    val rulePart = rules.subList(0, splitAt)
                    val ruleExpPart = rules.subList(splitAt, rules.size)
                    rulePart.forEach {
                        llRules.specItem(it)
                    }
                    ruleExpPart.forEach {
                        llRulesExp.specItem(it)
                    }

                    // 冻结的 RecyclerView 先解冻再更新数据
                    rvRecommend.isLayoutFrozen = false
                    // The grid is frozen again right after, so it stays frozen between renders as
                    // createView left it.
                    mAdapter.setData(goodsDetail.recommend)
                    rvRecommend.isLayoutFrozen = true

                    // The initial text built in createView is replaced only when the whole chain
                    // down to content is non-null; otherwise it stays. Each string becomes one row
                    // via textItem.
                    goodsDetail.sendBack?.detail?.content?.let {
                        llReturnExp.removeAllViews()
                        it.forEach {
                            llReturnExp.textItem(it)
                        }
                    }

                    // Same pattern for the rent-period section: content, when present, replaces
                    // the initial rows line by line.
                    goodsDetail.rentCalculate?.detail?.content?.let {
                        llRentTimeExp.removeAllViews()
                        it.forEach {
                            llRentTimeExp.textItem(it)
                        }
                    }
                }
            }

        /**
         * The state is read back from visibility, so no separate flag can drift out of step with
         * what is shown.
         */
        var exp: Boolean
            get() = llRulesExp.visibility == View.VISIBLE
            set(value) {
                llRulesExp.visibility = if (value) View.VISIBLE else View.GONE
                btnExpRules.text = if (value) "收起更多" else "查看更多"
                // The scroll waits 400 ms so it runs after the visibility change has been laid
                // out, while the parent animates it through its LayoutTransition, then aims at
                // the top of anchorRules in the scrolled content (its section's top plus its own)
                // minus 16dp, leaving some space above the section header.
                scrollView.postDelayed({
                    scrollView.smoothScrollTo(0, (anchorRules.parent as View).top + anchorRules.top - 16.dp)
                }, 400)
            }
        /**
         * Toggled by the "如何还包" row; the arrow returned by item turns 90 degrees while the section
         * is open.
         */
        var expReturn: Boolean
            get() = llReturnExp.visibility == View.VISIBLE
            set(value) {
                llReturnExp.visibility = if (value) View.VISIBLE else View.GONE
                ivReturnExp.rotation = if (value) 90f else 0f
            }
        /**
         * Same as expReturn, but for the rent-period section and its arrow.
         */
        var expRentTime: Boolean
            get() = llRentTimeExp.visibility == View.VISIBLE
            set(value) {
                llRentTimeExp.visibility = if (value) View.VISIBLE else View.GONE
                ivRentTimeExp.rotation = if (value) 90f else 0f
            }

        /**
         * Vertical stack of three parts: a 48dp title bar, a frameLayout with weight 1 holding the
         * scrolling content, and a 48dp action bar at the bottom. Every lateinit field above is
         * assigned during this call.
         */
        override fun createView(ui: AnkoContext<GoodsDetailActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                // Captured as Activity so the back button can finish the screen.
                val owner: Activity = ui.owner
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        setTextColor(c33)
                        text = "产品详情"
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp

                        onClick {
                            owner.finish()
                        }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams {
                        centerVertically()
                    }
                    // elevation exists only from API 21; older devices get a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)
                // Height 0 with weight 1 lets this part take all the space the two 48dp bars
                // leave.
                frameLayout {
                    scrollView = scrollView {
                        verticalLayout {
                            // The banner comes from an XML layout and is found by the id banner1;
                            // the unchecked cast expects that view to be a BannerView of strings.
                            include<RelativeLayout>(R.layout.banner_goods_detail) {
                                isFocusable = false
                                isFocusableInTouchMode = false
                                bannerView = findViewById(R.id.banner1) as BannerView<String>
                                // Each banner page is a new ImageView that Glide fills from the
                                // URL, sized to 720x720 and center-cropped;
                                // DiskCacheStrategy.RESULT keeps the resized result on disk rather
                                // than the source.
                                bannerView.setViewFactory(BannerView.ViewFactory<String> { item, _, _ ->
                                    val imageView = ImageView(ui.owner)
                                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                                    Glide.with(imageView.context)
                                            .load(item)
                                            .override(720, 720)
                                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                            .into(imageView)
                                    imageView
                                })
                                bannerView.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
                                    override fun onPageScrollStateChanged(state: Int) = Unit

                                    // Marks dot i selected exactly when it matches the new page;
                                    // with no llIn nothing happens. The cast expects every child
                                    // to be an ImageView, as the data setter builds them.
                                    override fun onPageSelected(position: Int) {
                                        llIn?.let {
                                            for (i in 0.until(it.childCount)) {
                                                val target = it.getChildAt(i) as ImageView
                                                if (position == i)
                                                    target.setImageResource(R.mipmap.ic_dot_selected)
                                                else
                                                    target.setImageResource(R.mipmap.ic_dot_unselected)
                                            }

                                        }
                                    }
                                })
                                // Starts the carousel shortly after layout, before any data has
                                // arrived; the data setter starts it again once URLs are set.
                                postDelayed({
                                    bannerView.start()
                                }, 20)
                            }

                            verticalLayout {
                                // Animates child visibility changes in this section, such as the
                                // expanding rule, return and rent-period blocks.
                                layoutTransition = LayoutTransition()
                                tvTitle = textView {
                                    textSize = 16f
                                }.lparams {
                                    leftMargin = 16.dp
                                    rightMargin = 16.dp
                                    topMargin = 8.dp
                                    bottomMargin = 8.dp
                                }

                                linearLayout {
                                    gravity = Gravity.CENTER_VERTICAL

                                    tvDeposit = textView {
                                        backgroundResource = R.drawable.bg_btn_accent_border
                                        textSize = 14f
                                        textColor = colorAccent
                                        horizontalPadding = 16.dp
                                        verticalPadding = 4.dp

                                        text = "押金：¥ 0"
                                    }

                                    // A zero-size weighted space pushes the following view to the
                                    // row's end.
                                    space().lparams(0, 0, 1f)

                                    tvPoint = textView {
                                        textSize = 14f
                                        textColor = colorAccent
                                    }
                                }.lparams(matchParent, wrapContent) {
                                    leftMargin = 16.dp
                                    rightMargin = 16.dp
                                    topMargin = 8.dp
                                    bottomMargin = 8.dp
                                }

                                linearLayout {

                                    gravity = Gravity.CENTER_VERTICAL

                                    // Starts as "¥ 0 / 天" until the data setter rewrites it in the
                                    // same format.
                                    tvRent = textView {
                                        gravity = Gravity.CENTER_VERTICAL
                                        textSize = 12f
                                        textColor = c99
                                        text = SpannableStringBuilder().apply {
                                            append("¥ 0 / 天", ForegroundColorSpan(colorAccent), RelativeSizeSpan(1.4f))
                                            append("    租金")
                                        }
                                    }.lparams {
                                        leftMargin = 16.dp
                                        rightMargin = 16.dp
                                        topMargin = 8.dp
                                        bottomMargin = 8.dp
                                    }

                                    space().lparams(0, 0, 1f)

                                    // Shown or hidden by the data setter depending on
                                    // rentDayLimit; tapping it opens a fixed rules dialog.
                                    tvRentDayLimit = textView {
                                        verticalPadding = 6.dp
                                        textSize = 12f
                                        compoundDrawablePadding = 4.dp
                                        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_question_mark_gray, 0)
                                        textColor = c66

                                        onClick {
                                            MaterialDialog.Builder(ui.owner)
                                                    .title("商品规则")
                                                    .positiveText("明白了")
                                                    .positiveColor(colorAccent)
                                                    .content("1、商品的租金和押金是可以调整的\n\n" +
                                                            "2、每个商品可租用天数有不同的限制\n\n" +
                                                            "3、每个商品的月数都是以30天为一个月,不足30天都按照一个月计算")
                                                    .show()
                                        }
                                    }.lparams {
                                        leftMargin = 16.dp
                                        rightMargin = 16.dp
                                    }
                                }

                                space().lparams(0, 12.dp, 0f)
                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 8.dp)

                                textView {
                                    textSize = 14f
                                    textColor = c66
                                    text = "国外仓：预计 15 个工作日到达"
                                }.lparams {
                                    leftMargin = 16.dp
                                    rightMargin = 16.dp
                                    topMargin = 12.dp
                                    bottomMargin = 12.dp
                                }.also {
                                    // Kept so the data setter can hide this row for goods that are
                                    // not overseas.
                                    tvLabelOverseas = it
                                }

                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 1.dp)

                                // item returns the arrow ImageView, so the expReturn setter can
                                // rotate it; the click flips the section open or shut.
                                ivReturnExp = item("如何还包", "查看如何寄回") {
                                    expReturn = !expReturn
                                }
                                // Starts hidden, with initial text that the data setter replaces
                                // when the server sends return instructions.
                                verticalLayout {
                                    llReturnExp = this
                                    visibility = View.GONE

                                    textView {
                                        textColor = c33
                                        textSize = 14f
                                        padding = 12.dp
                                        text = "1.点击我的\n2.预约"
                                    }.lparams(matchParent, wrapContent)
                                }.lparams(matchParent, wrapContent)

                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 1.dp)

                                ivRentTimeExp = item("租期计算") {
                                    expRentTime = !expRentTime
                                }
                                verticalLayout {
                                    llRentTimeExp = this
                                    visibility = View.GONE

                                    textView {
                                        textColor = c33
                                        textSize = 14f
                                        padding = 12.dp
                                        text = "1.点击我的\n2.预约"
                                    }.lparams(matchParent, wrapContent)
                                }.lparams(matchParent, wrapContent)

                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 1.dp)

                                space().lparams(0, 8.dp, 0f)

                                // Scroll target used by the exp setter; its top position decides
                                // where the page settles after rules expand or collapse.
                                anchorRules = textView {
                                    text = "商品信息"
                                    textColor = c33
                                    textSize = 16f
                                }.lparams {
                                    leftMargin = 12.dp
                                    rightMargin = 12.dp
                                    topMargin = 8.dp
                                    bottomMargin = 8.dp
                                }

                                // Visible rules, filled by the data setter with up to three
                                // specItem rows.
                                verticalLayout {
                                    llRules = this
                                }
                                // Rules beyond the first three, hidden until the "查看更多" text
                                // toggles exp.
                                verticalLayout {
                                    llRulesExp = this
                                    visibility = View.GONE
                                }

                                btnExpRules = textView {
                                    gravity = Gravity.CENTER
                                    padding = 12.dp
                                    textSize = 14f
                                    text = "查看更多"
                                    onClick {
                                        exp = exp.not()
                                    }
                                }.lparams(matchParent, wrapContent)

                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 8.dp)

                                linearLayout {
                                    verticalPadding = 16.dp
                                    textView {
                                        text = "精选评价"
                                    }.lparams {
                                        horizontalMargin = 12.dp
                                    }

                                    space().lparams(0, 0, 1f)
                                    textView {
                                        text = "查看更多评价 >>"
                                        backgroundResource = R.drawable.bg_ripple_fff
                                        gravity = Gravity.END
                                        // Reads data at tap time, so before the detail loads there
                                        // is no gid and the tap does nothing, even after a passed
                                        // login check.
                                        onClick {
                                            if (UIM.checkUser())
                                                data?.detail?.gid?.let { gid ->
                                                    GoodsCommentsActivity.start(gid)
                                                }
                                        }
                                    }.lparams {
                                        horizontalMargin = 12.dp
                                    }
                                }

                                // The comment UI builds its views straight into this
                                // verticalLayout through a delegate context; setting data to null
                                // right after puts it in its empty state until a product loads.
                                commentItemUI.createView(AnkoContext.createDelegate(this@verticalLayout))
                                commentItemUI.data = null

                                view {
                                    backgroundColor = 242.gray.opaque
                                }.lparams(matchParent, 8.dp)
                            }

                            textView {
                                text = "相关推荐"
                                textColor = c33
                                textSize = 16f
                            }.lparams {
                                leftMargin = 12.dp
                                rightMargin = 12.dp
                                topMargin = 12.dp
                                bottomMargin = 12.dp
                            }

                            recyclerView {
                                layoutManager = GridLayoutManager(ui.ctx, 2)
                                // Starts with an empty list; frozen right
                                // away, and the data setter unfreezes it only while replacing the
                                // list.
                                mAdapter = AnkoAdapter<GoodsCommon>(ui.ctx, emptyList(), GoodsCommonItemFactory)

                                adapter = mAdapter
                                isLayoutFrozen = true

                            }.lparams(matchParent, wrapContent).also {
                                rvRecommend = it
                            }
                        }.lparams(matchParent, wrapContent)
                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, 0, 1f)

                // Action bar: like toggle, box with count badge, add to box, and rent now, each
                // routed through the activity or started directly.
                linearLayout {
                    verticalLayout {
                        gravity = Gravity.CENTER
                        frameLayout {
                            ivHeart = imageView {
                                imageResource = R.mipmap.home_btn_attention
                            }.lparams {
                                margin = 4.dp
                            }
                        }.lparams(24.dp, 24.dp)
                        textView {
                            text = "喜欢"
                        }.lparams()
                        // The whole column is clickable, not just the heart icon; addToCart itself
                        // checks login and the loaded detail.
                        setOnClickListener { ui.owner.addToCart() }

                    }.lparams(60.dp, matchParent)

                    verticalLayout {
                        gravity = Gravity.CENTER
                        frameLayout {
                            imageView {
                                imageResource = R.mipmap.ic_package_goods_detail
                            }.lparams {
                                margin = 4.dp
                            }
                            // A 12dp badge at the top right of the 24dp icon frame, hidden until
                            // the data setter finds a non-empty holder list.
                            tvPackageCount = textView {
                                visibility = View.GONE
                                gravity = Gravity.CENTER
                                textSize = 7f
                                padding = 0
                                textColor = Color.WHITE
                                backgroundResource = R.drawable.bg_btn_accent_tr_round

                                text = "1"
                            }.lparams(12.dp, 12.dp) {
                                gravity = Gravity.RIGHT
                            }
                        }.lparams(24.dp, 24.dp)
                        textView {
                            text = "包箱"
                        }.lparams()
                        setOnClickListener { ui.owner.toPackage() }
                    }.lparams(60.dp, matchParent)


                    textView {
                        gravity = Gravity.CENTER
                        textColor = Color.WHITE
                        setBackgroundColor(Color.rgb(207, 141, 97))
                        // Nothing happens before the detail has loaded; after a login check, goods
                        // with isTryGoods == 1 go into PackageHolder and others into
                        // LargePackageHolder, the same split as toPackage.
                        onClick { AddToPackageClickHandler(this@MUI, ui).onClick(it) }
                        text = "加入包箱"
                    }.lparams(0, matchParent, 1f)

                    textView {
                        gravity = Gravity.CENTER
                        textColor = Color.WHITE
                        setBackgroundColor(0xdc5d30.opaque)

                        // Delegates to toOrderConfirm, which checks login and the loaded gid.
                        setOnClickListener {
                            ui.owner.toOrderConfirm()
                        }
                        text = "立即租用"
                    }.lparams(0, matchParent, 1f)


                }.lparams(matchParent, 48.dp)

            }

        }

        /**
         * Appends one full-width text row per string; used for the server-sent return and
         * rent-period lines.
         */
        private fun _LinearLayout.textItem(text: String) {
            textView(text) {
                textColor = c33
                textSize = 14f
                verticalPadding = 4.dp
                horizontalPadding = 12.dp
            }.lparams(matchParent, wrapContent)
        }

        /**
         * Builds a tappable section header with an accent dot, bold title, optional grey hint and
         * arrow, and returns the arrow so the caller can rotate it. crossinline is needed because
         * onClickListener is called from inside the onClick lambda rather than directly in this
         * body.
         */
        private inline fun _LinearLayout.item(title: String, extra: String? = null, crossinline onClickListener: () -> Unit): ImageView {
            // Assigned inside the builder block and returned after it, since linearLayout yields
            // the row and not the arrow.
            lateinit var iv: ImageView
            return linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 12.dp

                space().lparams(12.dp, wrapContent)

                view {
                    backgroundColor = colorAccent
                }.lparams(4.dp, 4.dp)

                space().lparams(4.dp, 0, 0f)
                textView {
                    textSize = 16f
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    setTextColor(73.gray.opaque)
                    text = title
                }
                space().lparams(0, 0, 1f)
                // The hint and its 16dp trailing space are added only when extra is given; the
                // "租期计算" row passes none.
                extra?.let {
                    textView {
                        textSize = 12f
                        setTextColor(119.gray.opaque)
                        text = it
                    }
                    space().lparams(16.dp, wrapContent)
                }
                iv = imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = R.mipmap.me_icon_confirm
                }
                space().lparams(16.dp, wrapContent)
                onClick { onClickListener() }
            }.lparams(matchParent, wrapContent) {
                verticalMargin = 0.8f.dp
            }.run {
                iv
            }
        }

        /**
         * One rule row: name at the start, value pushed to the end by the weighted second text,
         * then a 1dp divider, so each rule adds two children to the container.
         */
        private fun _LinearLayout.specItem(rule: Rule) {
            linearLayout {
                verticalPadding = 16.dp
                textView {
                    text = rule.spec_name
                }.lparams {
                    horizontalMargin = 12.dp
                }
                textView {
                    gravity = Gravity.END
                    text = rule.sp_value_name
                }.lparams(0, wrapContent, 1f) {
                    horizontalMargin = 12.dp
                }
            }
            view {
                backgroundColor = 242.gray.opaque
            }.lparams(matchParent, 1.dp)
        }
    }

}
