/*
 * Builds a profile screen in code with Anko. At the top is a header that shows either the
 * signed-in user's avatar, nickname and signature or a sign-in prompt, and below it are order,
 * wallet, points and settings rows. The fragment creates one MeFragmentUI and returns its view
 * from onCreateView. In onViewCreated it subscribes to stored User changes, so each change calls
 * refresh, which swaps the two headers and rewrites the avatar and texts; when logged in it also
 * fetches the user through Apis and passes the result to UIM.updateUser. In MeFragmentUI each
 * row's coroutine click calls one of the fragment's private handlers, which forward to a click
 * object or dispatch by title. MeFragmentUI's lateinit view fields are set only inside createView,
 * so refresh must run after the view is built; MeFragmentUIAlt is a second, smaller layout
 * assembled from helper builders.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.User
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.ui.activity.UserInfoEditorActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.queryAllAsFlowable
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.ScrollView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.colorAccentLight
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.util.UiUtils
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import cn.garbefen.mall.conf.c66
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko._LinearLayout
import android.widget.LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.view
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * The fragment owns the UI builder and the login-gated navigation, and it wires both subscriptions
 * that keep the header current. Its view is built in code rather than inflated, so onCreateView
 * ignores the inflater and container it is given.
 */
class MeFragmentBak : BaseFragment() {

    companion object {
        /**
         * Takes no arguments and sets no Bundle, so every call yields a fresh fragment with no
         * saved arguments to restore.
         */
        fun newInstance(): MeFragmentBak = MeFragmentBak()
    }

    /**
     * A single builder instance lives as long as the fragment. If the view is destroyed and
     * onCreateView runs again, createView reassigns the same lateinit fields to the new views, so
     * later refresh calls reach the latest layout instead of the discarded one.
     */
    private val ui = MeFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context is the first non-null of act, context and globalContext. The final false
        // tells AnkoContext not to set the built view as an activity's content view, because the
        // fragment machinery attaches the returned view itself.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so BaseFragment can finish its own setup before the subscriptions below
        // are bound to this fragment's lifecycle.
        super.onViewCreated(view, savedInstanceState)

        // Refresh the UI whenever the locally stored user changes
        User().queryAllAsFlowable()
                .bindToLifecycle(this)
                .subscribeSilent { ui.refresh() }

        // The remote fetch is skipped for guests, because there is no uid to ask about. This block
        // never calls refresh directly; the screen only changes through the stored-user
        // subscription above, so the fetched data reaches the view only if UIM.updateUser changes
        // what that subscription observes.
        if (UIM.isLoggedIn()) {
            // The request is subscribed on the io scheduler, and observeOn switches to the main
            // thread before subscribeSilent. As a result, UIM.updateUser runs on the UI thread.
            // bindToLifecycle ties the request to this fragment so a late response is not
            // delivered after the lifecycle ends.
            Apis.api.getUserInfo(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .unpack()
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribeSilent { UIM.updateUser(it) }
        }
    }

    /**
     * Guests are sent to login instead of the editor, so the editor is opened only when UIM
     * reports a logged-in user.
     */
    fun editUserInfo() {
        if (UIM.isLoggedIn()) {
            UserInfoEditorActivity.start()
        } else {
            toLogin()
        }
    }

    /**
     * Shared target for every gated action in this class: editUserInfo and toOrder fall back to it
     * when no user is logged in.
     */
    fun toLogin() {
        LoginActivity.start()
    }

    /**
     * The index is passed to OrdersActivity.start unchanged; this method neither checks nor clamps
     * it. Like editUserInfo, a guest is redirected to login, and the orders screen does not open.
     */
    fun toOrder(index: Int) {
        if (UIM.isLoggedIn()) {
            OrdersActivity.start(index)
        } else {
            toLogin()
        }
    }

    // The handlers MeFragmentUI's rows call; each hands on to the click handler of its row.
    private suspend fun CoroutineScope.onHeadImgClick() = EditUserInfoClick(ui)(this, null)
    /**
     * Each handler is an extension on CoroutineScope so it can be called from Anko's coroutine
     * onClick, whose block runs with a CoroutineScope receiver. The scope is passed on as the
     * first argument, and null stands in the position of the clicked View, so the invoked objects
     * never receive the actual row.
     */
    private suspend fun CoroutineScope.onGuestFormClick() = ToLoginClick(ui)(this, null)
    private suspend fun CoroutineScope.onOrdersClick() = ToAllOrdersClick(ui)(this, null)
    private suspend fun CoroutineScope.onUnpaidClick() = ToUnpaidOrdersClick(ui)(this, null)
    private suspend fun CoroutineScope.onUnsentClick() = ToUnsentOrdersClick(ui)(this, null)
    private suspend fun CoroutineScope.onSignForClick() = ToSignForOrdersClick(ui)(this, null)
    private suspend fun CoroutineScope.onGiveBackClick() = ToGiveBackOrdersAction(ui)(this, null)
    private suspend fun CoroutineScope.onEvaluateClick() = ToEvaluateOrdersAction(ui)(this, null)
    /**
     * Unlike its neighbours, this handler calls memberCardClick directly with a single null
     * argument. It does not build an object, and it passes no scope.
     */
    private suspend fun CoroutineScope.onCardClick() = memberCardClick(null)
    private suspend fun CoroutineScope.onCommentClick() = MyCommentsClick()(this, null)
    private suspend fun CoroutineScope.onPackageClick() = PackageClick()(this, null)
    private suspend fun CoroutineScope.onBalanceClick() = BalanceClick()(this, null)
    private suspend fun CoroutineScope.onPayClick() = RechargeClick()(this, null)
    private suspend fun CoroutineScope.onDepositClick() = DepositEntryAction()(this, null)
    private suspend fun CoroutineScope.onWithdrawClick() = EncashmentEntryAction()(this, null)
    private suspend fun CoroutineScope.onPointsClick() = PointEntryAction()(this, null)
    private suspend fun CoroutineScope.onPointsMallClick() = ComingSoonAction()(this, null)
    /**
     * The row's title goes in as the first argument, the second is an empty string, and ui is
     * passed as well. The customer-service row uses this path rather than onItemClick, which has
     * no branch for its title.
     */
    private suspend fun CoroutineScope.onServiceClick(title: String) = DialServiceAction(title, "", ui)(this, null)
    /**
     * Dispatches on the exact title string that the row passed in; for example, the row built with
     * "足迹" reaches openHistory. A title that matches no branch falls to else and does nothing, so
     * renaming a row's label without changing its branch here silently disables that row.
     */
    private suspend fun CoroutineScope.onItemClick(title: String) = when (title) {
        "身份认证" -> openUploadIdCard(null, title, "")
        "邀请好友" -> openInviteIndex(null, title, "")
        "闲置出售" -> openPurchaseInfo(null, title, "")
        "个人信息" -> openUserInfoEditor(null, title, "")
        "我的地址" -> openAddresses(null, title, "")
        "常见问题" -> openFaq(null, title, "")
        "足迹" -> openHistory(null, title, "")
        "设置" -> SettingsItemClick(title, "")(this, null)
        else -> Unit
    }

    /**
     * Declared inner so the row click blocks can reach the fragment's private suspend handlers and
     * so refresh can be called on the instance the fragment keeps.
     */
    inner class MeFragmentUI : AnkoComponent<MeFragmentBak> {

        /**
         * A getter, not a stored field: it resolves to the enclosing fragment on every access.
         */
        val fragment get() = this@MeFragmentBak

        /**
         * Assigned in createView through also after lparams. refresh later reloads the avatar into
         * this same drawee.
         */
        private lateinit var ivHeadImg: SimpleDraweeView
        private lateinit var tvNickname: TextView
        private lateinit var tvSign: TextView
        /**
         * formGuest and formLoggedIn are the two header containers. Both exist in the tree at all
         * times; only their visibility changes, and createView and refresh each make exactly one
         * of them VISIBLE and the other GONE.
         */
        private lateinit var formGuest: View
        private lateinit var formLoggedIn: View

        /**
         * Builds the whole tree in one pass and records the five views that refresh needs. The
         * initial texts, avatar and header visibility are read from UIM at build time, so they
         * reflect whatever UIM holds when the view is created, until the first refresh.
         */
        override fun createView(ui: AnkoContext<MeFragmentBak>): View = with(ui) {
            verticalLayout {
                // The scroll view wraps a single vertical layout, because a ScrollView accepts
                // only one direct child; every section is stacked inside that child.
                scrollView {
                    // Disables the edge effect shown when scrolling past either end.
                    overScrollMode = ScrollView.OVER_SCROLL_NEVER
                    // gray copies 247 into the red, green and blue channels, and opaque adds full
                    // alpha, giving 0xFFF7F7F7. This light gray shows through the gaps that the
                    // rows' small margins leave, which makes those gaps read as dividers.
                    backgroundColor = 247.gray.opaque
                    verticalLayout {
                        verticalLayout {
                            verticalLayout {
                                // The accent band is the 200dp header area; the avatar, nickname
                                // and signature are centred inside it.
                                backgroundColor = colorAccentLight
                                gravity = Gravity.CENTER
                                // ankoView adds a view made by the given factory into the current
                                // layout; theme 0 means no theme wrapper is applied to the
                                // SimpleDraweeView it creates.
                                ankoView({ SimpleDraweeView(it) }, theme = 0) {
                                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                                    // With a zero fade duration, the loaded avatar replaces the
                                    // placeholder at once instead of cross-fading.
                                    hierarchy.fadeDuration = 0
                                    // asCircle clips the image to a circle inside the 70dp square.
                                    hierarchy.setRoundingParams(RoundingParams.asCircle())
                                    hierarchy.setPlaceholderImage(R.mipmap.tab_me)
                                    // The decode is requested at the view's own 70dp square, so a
                                    // large avatar is not decoded at full resolution; refresh
                                    // later repeats this same call with the same size.
                                    setImageUrlWithResizing(UIM.user?.avatar, ResizeOptions.forSquareSize(70.dp))
                                    // The white background image is drawn behind the circular
                                    // image.
                                    hierarchy.setBackgroundImage(ColorDrawable(Color.WHITE))
                                    // A tap on the avatar goes through onHeadImgClick to the
                                    // edit-user-info handler.
                                    onClick { onHeadImgClick() }
                                }.lparams(70.dp, 70.dp) {
                                    // Integer arithmetic evaluated left to right, so each division
                                    // truncates. On a 1080px-wide screen: 1080*10 = 10800, *510 =
                                    // 5508000, /1125 = 4896, /23 = 212px. The guest header uses
                                    // the same expression, so both avatars sit at the same height.
                                    topMargin = UiUtils.screenWidth * 10 * 510 / 1125 / 23
                                }.also { ivHeadImg = it }
                                // A fixed 12dp gap between the avatar and the nickname; weight 0
                                // keeps it from growing.
                                space {}.lparams(width = 0, height = 12.dp, weight = 0f)
                                // The initial text is the nickname of the user held at build time.
                                // With no user the safe call yields null and the TextView shows
                                // nothing until refresh sets a value.
                                tvNickname = textView(UIM.user?.nickname) {
                                    textColor = Color.WHITE
                                    textSize = 15f
                                }.lparams()
                                // The signature is limited to one centred line, and text that is
                                // too long is cut with an ellipsis at the end. It stays within the
                                // 24dp side margins set below.
                                tvSign = textView(UIM.user?.sign) {
                                    textColor = Color.WHITE
                                    gravity = Gravity.CENTER
                                    textSize = 12f
                                    singleLine = true
                                    ellipsize = TextUtils.TruncateAt.END
                                }.lparams(width = matchParent, height = wrapContent) {
                                    horizontalMargin = 24.dp
                                }
                            }.lparams(width = matchParent, height = 200.dp)
                            // This assignment sits after the inner block, so it targets the outer
                            // container that becomes formLoggedIn, not the accent band.
                            visibility = if (UIM.isLoggedIn()) View.VISIBLE else View.GONE
                        }.lparams(width = matchParent, height = wrapContent).also { formLoggedIn = it }
                        // The guest header mirrors the logged-in one but shows a fixed icon and a
                        // sign-in label instead of user data.
                        verticalLayout {
                            backgroundColor = Color.WHITE
                            // The listener is on the whole container, so a tap anywhere in the
                            // guest header goes to the login handler.
                            onClick { onGuestFormClick() }
                            verticalLayout {
                                backgroundColor = colorAccentLight
                                gravity = Gravity.CENTER
                                ankoView({ SimpleDraweeView(it) }, theme = 0) {
                                    // The white rounded background with 16dp padding frames the
                                    // icon, which is drawn inside that padding.
                                    backgroundResource = R.drawable.bg_white_round
                                    padding = 16.dp
                                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                                    hierarchy.fadeDuration = 0
                                    hierarchy.setRoundingParams(RoundingParams.asCircle())
                                    // The controller loads the tab_me resource through a resource
                                    // URI; setOldController reuses the existing controller.
                                    // Because autoplay is enabled, an animated image would start
                                    // on its own.
                                    controller = Fresco.newDraweeControllerBuilder()
                                            .setOldController(controller)
                                            .setUri(UriUtil.getUriForResourceId(R.mipmap.tab_me))
                                            .setAutoPlayAnimations(true)
                                            .build()
                                    hierarchy.setPlaceholderImage(R.mipmap.tab_me)
                                }.lparams(70.dp, 70.dp) {
                                    topMargin = UiUtils.screenWidth * 10 * 510 / 1125 / 23
                                }
                                space {}.lparams(width = 0, height = 12.dp, weight = 0f)
                                // The label reads "login / register". It is a literal here rather
                                // than a string resource.
                                textView("登录 / 注册") {
                                    textColor = Color.WHITE
                                    textSize = 15f
                                }.lparams()
                            }.lparams(width = matchParent, height = 200.dp)
                            // The negation of the logged-in check makes this header the exact
                            // complement of formLoggedIn when the view is built.
                            visibility = if (!UIM.isLoggedIn()) View.VISIBLE else View.GONE
                        }.also {
                            formGuest = it
                        }.lparams(matchParent, wrapContent)

                        // An 8dp gap; it shows the scroll view's gray between the header and the
                        // order section.
                        space{}.lparams(width = 0, height = 8.dp)

                        // 我的订单
                        linearLayout {
                            // The order header row. The ripple background gives touch feedback,
                            // and the whole row opens all orders.
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER_VERTICAL
                            onClick { onOrdersClick() }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("我的购物") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            // This zero-size spacer has weight 1 and takes all leftover width,
                            // which pushes the "view all orders" hint and the arrow to the right
                            // edge.
                            space{}.lparams(width = 0, height = 0, weight = 1f)
                            textView("查看全部订单") {
                                textSize = 12f
                                textColor = 119.gray.opaque
                            }
                            space {}.lparams(width = 4.dp, height = wrapContent) {}
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_more
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                        }.lparams(width = matchParent, height = wrapContent) {
                            // The thin top and bottom margins expose the gray background, which
                            // then reads as a hairline above and below the row.
                            verticalMargin = 0.8f.dp
                        }

                        // 4个分类
                        linearLayout {
                            // Four cells, each width 0 with weight 1, so the row's width is split
                            // into equal quarters regardless of label length.
                            backgroundColor = Color.WHITE
                            // 待付款
                            verticalLayout {
                                // Each cell is a centred column: a 28dp icon over a 12sp label,
                                // with a ripple background for touch feedback.
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the orders list for the unpaid status through
                                // onUnpaidClick.
                                onClick { onUnpaidClick() }
                                imageView {
                                    imageResource = R.mipmap.me_icon_unpaid
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("待付款") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                // The same 0.8dp vertical margin as the other cells keeps the
                                // hairline gaps aligned across the row.
                                verticalMargin = 0.8f.dp
                            }
                            // 待发货
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the orders list for the unshipped status through
                                // onUnsentClick.
                                onClick { onUnsentClick() }
                                imageView {
                                    imageResource = R.mipmap.me_icon_unsent
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("待发货") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                            // 待签收
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the orders list for the awaiting-receipt status through
                                // onSignForClick.
                                onClick { onSignForClick() }
                                imageView {
                                    imageResource = R.mipmap.me_icon_signfor
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("待签收") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                            // 待归还
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the orders list for the awaiting-return status through
                                // onGiveBackClick.
                                onClick { onGiveBackClick() }
                                imageView {
                                    imageResource = R.mipmap.me_icon_givveback
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("待归还") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                        }

                        //待评价
                        linearLayout {
                            // A second row of four equal cells. Only its first cell is
                            // order-related; the other three open the member card, the user's
                            // reviews and packages.
                            backgroundColor = Color.WHITE

                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the orders list for the awaiting-review status through
                                // onEvaluateClick.
                                onClick { onEvaluateClick() }
                                imageView {
                                    imageResource = R.mipmap.me_icon_evaluate
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("待评价") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // This cell's handler calls memberCardClick directly, not through
                                // an invoked click object.
                                onClick { onCardClick() }
                                imageView {
                                    imageResource = R.mipmap.ic_me_card
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("会员卡") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the user's own reviews through onCommentClick.
                                onClick { onCommentClick() }
                                imageView {
                                    imageResource = R.mipmap.ic_me_comment
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("我的评价") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 8.dp
                                gravity = Gravity.CENTER
                                // Opens the user's packages through onPackageClick.
                                onClick { onPackageClick() }
                                imageView {
                                    imageResource = R.mipmap.ic_my_package
                                }.lparams(width = 28.dp, height = 28.dp) {}
                                textView("我的包箱") {
                                    textSize = 12f
                                    gravity = Gravity.CENTER
                                    textColor = 119.gray.opaque
                                    padding = 4.dp
                                }.lparams(width = matchParent, height = wrapContent)
                            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                                verticalMargin = 0.8f.dp
                            }
                        }

                        // An 8dp gray gap separates the order section from the wallet section.
                        space {}.lparams(width = 0, height = 8.dp)

                        // 我的钱包
                        linearLayout {
                            // The wallet section header has no click listener and no arrow, unlike
                            // the order header; only the cells below it respond to taps.
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp , height = wrapContent) {}
                            textView("我的钱包") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 2个分类
                        linearLayout {
                            // 我的余额
                            linearLayout {
                                // Two cells share the row by weight 1 each, with a fixed 48dp
                                // height. Each shows an icon, a 12dp gap and a label, padded 32dp
                                // on each side.
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.me_icon_balance
                                }.lparams(width = 28.dp, height = 28.dp)
                                space{}.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("我的余额") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // The listener is set after the children are added, but for a
                                // click listener that order makes no difference; the whole cell
                                // responds.
                                onClick { onBalanceClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                // The 0.5dp margin on all sides leaves a thin gray seam between
                                // the two cells and around them.
                                margin = 0.5f.dp
                            }

                            // 立即充值
                            linearLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.me_icon_pay
                                }.lparams(width = 28.dp, height = 28.dp)
                                space{}.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("立即充值") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // Opens recharge through onPayClick.
                                onClick { onPayClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                margin = 0.5f.dp
                            }
                        }

                        // 2个分类
                        linearLayout {
                            // 我的押金
                            linearLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.me_icon_foregift
                                }.lparams(width = 28.dp, height = 28.dp)
                                space{}.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("我的押金") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // Opens the deposit screen through onDepositClick.
                                onClick { onDepositClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                margin = 0.5f.dp
                            }

                            // 立即提现
                            linearLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.me_icon_wd
                                }.lparams(width = 28.dp, height = 28.dp)
                                space{}.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("立即提现") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // Opens withdrawal through onWithdrawClick.
                                onClick { onWithdrawClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                margin = 0.5f.dp
                            }

                        }

                        // An 8dp gap before the points section.
                        space {}.lparams(width = 0, height = 8.dp)

                        // 积分兑换
                        linearLayout {
                            // The points section header, also without a listener or arrow.
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("我的积分") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 2个分类
                        linearLayout {
                            // 我的积分
                            linearLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.ic_my_point
                                }.lparams(width = 28.dp, height = 28.dp)
                                space {
                                }.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("我的积分") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // Opens the points entry through onPointsClick.
                                onClick { onPointsClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                margin = 0.5f.dp
                            }

                            // 积分商城
                            linearLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                gravity = Gravity.CENTER_VERTICAL
                                horizontalPadding = 32.dp
                                imageView {
                                    imageResource = R.mipmap.me_icon_pay
                                }.lparams(width = 28.dp, height = 28.dp)
                                space {
                                }.lparams(width = 12.dp, height = 0, weight = 0f)
                                verticalLayout {
                                    gravity = Gravity.CENTER_VERTICAL
                                    textView("积分商城") {
                                        textSize = 12f
                                        textColor = c33
                                    }
                                }.lparams()
                                // The points mall cell goes to the coming-soon handler rather than
                                // to a destination screen.
                                onClick { onPointsMallClick() }
                            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                                margin = 0.5f.dp
                            }

                        }

                        // An 8dp gap before the list of single-line navigation rows.
                        space {}.lparams(width = 0, height = 8.dp)

                        // 身份认证
                        linearLayout {
                            // Each list row has the same shape: a 16dp gap, a bold 16sp title, a
                            // flexible spacer, an arrow icon and a trailing 16dp gap, with the
                            // whole row clickable.
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("身份认证") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // The string passed here must equal a branch in onItemClick exactly;
                            // that string, not the displayed TextView, decides where the tap goes.
                            onClick { onItemClick("身份认证") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 邀请好友
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("邀请好友") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its invite branch.
                            onClick { onItemClick("邀请好友") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 闲置出售
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("闲置出售") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its purchase-info branch.
                            onClick { onItemClick("闲置出售") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 个人信息
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("个人信息") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to the user info editor branch; this branch
                            // is separate from the editUserInfo method above.
                            onClick { onItemClick("个人信息") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 我的地址
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("我的地址") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its addresses branch.
                            onClick { onItemClick("我的地址") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 联系客服
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("联系客服") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // The only list row routed through onServiceClick; onItemClick has no
                            // branch for this title.
                            onClick { onServiceClick("联系客服") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 常见问题
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("常见问题") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its FAQ branch.
                            onClick { onItemClick("常见问题") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 足迹
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("足迹") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its history branch.
                            onClick { onItemClick("足迹") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        // 设置
                        linearLayout {
                            backgroundResource = R.drawable.bg_ripple_fff
                            gravity = Gravity.CENTER_VERTICAL
                            verticalPadding = 12.dp
                            space{}.lparams(width = 16.dp, height = wrapContent) {}
                            textView("设置") {
                                textSize = 16f
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textColor = 73.gray.opaque
                            }
                            space().lparams(width = 0, height = 0, weight = 1f)
                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                            space {}.lparams(width = 16.dp, height = wrapContent) {}
                            // Matched by onItemClick to its settings branch, which invokes a click
                            // object with the scope rather than calling an open function.
                            onClick { onItemClick("设置") }
                        }.lparams(width = matchParent, height = wrapContent) {
                            verticalMargin = 0.8f.dp
                        }
                    }
                }
            }
        }

        /**
         * Called from the stored-user subscription on each emission. It reads the lateinit fields,
         * so calling it before createView would throw UninitializedPropertyAccessException.
         */
        fun refresh() {
            // Exactly one header is shown: logged in hides the guest form and shows the user form,
            // and any other result does the reverse.
            when (UIM.isLoggedIn()) {
                true -> {
                    formGuest.visibility = View.GONE
                    formLoggedIn.visibility = View.VISIBLE
                }
                else -> {
                    formGuest.visibility = View.VISIBLE
                    formLoggedIn.visibility = View.GONE
                }
            }
            // Runs only when a user is present. When the user is null, the avatar, nickname and
            // signature keep their previous values inside the now-hidden logged-in form.
            UIM.user?.let {
                ivHeadImg.setImageUrlWithResizing(it.avatar, ResizeOptions.forSquareSize(70.dp))
                tvNickname.text = it.nickname
                tvSign.text = it.sign
            }
        }

        /**
         * A row helper: a padded title and subtitle column on the left, a weighted spacer, and a
         * centred confirm icon on the right. The row takes an equal share of its parent's width
         * through weight 1.
         */
        private fun _LinearLayout.block(title: String, desc: String, init: (_LinearLayout.()->Unit) = {}) {
            linearLayout {
                verticalLayout {
                    horizontalPadding = 24.dp
                    //标题
                    textView(title) {
                        textSize = 13f
                        textColor = Color.BLACK
                    }
                    //副标题
                    textView(desc) {
                        textSize = 10f
                        textColor = c66
                    }
                }.lparams()
                space().lparams(width = 0, height = 0, weight = 1f)
                //确定按钮
                frameLayout {
                    // The frame layout centres the icon on its own, independently of the title
                    // column's height.
                    imageView(imageResource = R.mipmap.me_icon_confirm).lparams {
                        gravity = Gravity.CENTER
                    }
                }.lparams()
                // init runs last, inside the new row, so the caller can add views after the icon
                // or set a listener on the row.
                init()
            }.lparams(width = 0, height = wrapContent, weight = 1f)
        }

        // desc is accepted but not shown in this block
        private fun _LinearLayout.walletBlock(icon: Int,
                                title: String,desc: String, init: _LinearLayout.() -> Unit = {}) {
            // Produces the same shape as the inline wallet cells: ripple background, 32dp side
            // padding, a 28dp icon, a 12dp gap and a 12sp title, with the cell sized to weight 1
            // and 48dp high.
            linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = 32.dp
                imageView(imageResource = icon).lparams(width = 28.dp, height = 28.dp)
                space().lparams(width = 12.dp, height = 0, weight = 0f)
                verticalLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    textView(title) {
                        textSize = 12f
                        textColor = c33
                    }
                }.lparams()
                // init runs after the children inside the cell, so a caller can attach a click
                // listener to the whole cell.
                init()
            }.lparams(width = 0, height = 48.dp, weight = 1f) {
                margin = 0.5f.dp
            }
        }
    }

    /**
     * Anko-built profile layout: a row of four order-status shortcuts above a list of tappable rows,
     * all inside a scroll view.
     * Inner class, so the builders can call the fragment's getString for labels.
     */
    inner class MeFragmentUIAlt : AnkoComponent<ViewGroup> {

        /**
         * Builds a scroll view over a column with one row of order categories separated by divider
         * views, then three list items separated by inset dividers. The item and category click
         * lambdas are empty here.
         */
        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                scrollView {
                    isVerticalScrollBarEnabled = false
                    // The Long literal keeps the 0xFF alpha bits when converted to Int, giving an
                    // opaque light gray.
                    backgroundColor = 0xfff0f0f0.toInt()

                    verticalLayout {
                        linearLayout {
                            // getString resolves through the fragment's context, so this builder
                            // can run only while the fragment is attached.
                            orderCategory(R.mipmap.me_order_pay, getString(R.string.pending_pay)) {

                            }
                            // A divider between category cells: wrapContent width on a view with
                            // no content, stretched to the row's height.
                            view {
                                backgroundColor = 120.gray
                            }.lparams(width = wrapContent, height = matchParent) {
                                // Anko's dip scales by display density and truncates to an Int; at
                                // density 2.0 this is 1px, at density 1.0 it becomes 0.
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_order_unship, getString(R.string.pending_unship)) {

                            }
                            view {
                                backgroundColor = 120.gray
                            }.lparams(width = wrapContent, height = matchParent) {
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_order_unreceive, getString(R.string.pending_receive)) {

                            }
                            view {
                                backgroundColor = 120.gray
                            }.lparams(width = wrapContent, height = matchParent) {
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_icon_refund, getString(R.string.refund)) {

                            }
                        }.lparams {
                            // 8dp above and below separate the category row from the scroll view's
                            // top and from the first item.
                            topMargin = dip(8)
                            bottomMargin = dip(8)
                        }

                        // Each item is a full-width clickable row; the lambda given here is what
                        // runs on tap.
                        item(getString(R.string.order)) {}
                        view {
                            backgroundColor = 120.gray
                        }.lparams {
                            horizontalMargin = dip(16)
                            bottomMargin = dip(0.8f)
                        }
                        // Only this item passes extra, so it alone shows the small gray text, for
                        // example "1张", before its arrow.
                        item(getString(R.string.vouchers), extra = "1张") {}
                        view {
                            backgroundColor = 120.gray
                        }.lparams {
                            horizontalMargin = dip(16)
                            bottomMargin = dip(0.8f)
                        }
                        item(getString(R.string.coupons)) {}
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }
        }

        /**
         * Adds a centred column with an icon above a gray 12sp label. It returns the cell, which
         * takes an equal weighted share of the row; init runs after both children inside the cell.
         */
        private fun _LinearLayout.orderCategory(icon: Int, title: String?, init: (_LinearLayout).() -> Unit): LinearLayout {
            return verticalLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 8.dp
                gravity = Gravity.CENTER
                imageView {
                    // The icon resource id comes straight from the caller.
                    setImageResource(icon)
                }.lparams(width = 28.dp, height = 28.dp)
                textView {
                    gravity = Gravity.CENTER
                    // .gray yields only the RGB channels; opaque sets alpha to 0xff so the text
                    // is visible.
                    textColor = 0x77.gray.opaque
                    padding = 4.dp
                    textSize = 12f
                    // title may be null; the label then shows no text.
                    text = title
                }.lparams(width = matchParent, height = wrapContent)
                init()
            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                verticalMargin = 0.8f.dp
            }
        }

        /**
         * Adds a full-width row with a bold title, a flexible spacer, optional extra text and an
         * arrow. It returns the row, and tapping anywhere on it calls onClickListener.
         */
        private fun _LinearLayout.item(title: String?, extra: String? = null, onClickListener: () -> Unit): LinearLayout {
            return linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 12.dp
                gravity = Gravity.CENTER_VERTICAL
                space {

                }.lparams(width = 16.dp, height = wrapContent)
                textView {
                    textSize = 16f
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textColor = 0x49.gray.opaque
                    text = title
                }
                space {

                }.lparams(width = 0, height = 0, weight = 1f)
                // When extra is null, neither the extra text nor its trailing 16dp gap is added,
                // so the arrow sits right after the spacer.
                if (extra != null) {
                    textView {
                        textSize = 12f
                        textColor = 0x77.gray.opaque
                        text = extra
                    }
                    space {

                    }.lparams(width = 16.dp, height = wrapContent)
                }

                imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(R.mipmap.me_icon_confirm)
                }
                space {

                }.lparams(width = 16.dp, height = wrapContent)

                // Anko's coroutine onClick runs this block in a coroutine for each tap; the
                // listener is called without the clicked view.
                onClick {
                    onClickListener()
                }
            }.lparams(width = matchParent, height = wrapContent) {
                verticalMargin = 0.8f.dp
            }
        }

    }

}
