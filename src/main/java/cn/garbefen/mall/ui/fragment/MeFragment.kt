/*
 * Builds and runs the account screen. It is a scrolling Anko layout with a header (avatar,
 * nickname, settings and customer-service buttons, and orders and points shortcuts), a row of four
 * shortcut tiles, and a list of rows that open other screens. MeFragment owns one MeFragmentUI:
 * onCreateView asks it to build the views, onViewCreated subscribes to the local User query and to
 * SelectedPackageEvent on RxBus, and onResume fetches the user again from the server when logged
 * in. The User query and the server fetch both end in MeFragmentUI.refresh, which rereads UIM.user
 * and UIM.certificationState and rewrites the avatar, nickname and certification row. Many click
 * handlers first check UIM.isLoggedIn() and send a logged-out user to LoginActivity instead.
 */
package cn.garbefen.mall.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Color.rgb
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.Constants
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.codeNone
import cn.garbefen.mall.conf.codeRealNameNeed
import cn.garbefen.mall.conf.codeRealNameRejected
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.SelectedPackageEvent
import cn.garbefen.mall.model.User
import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.ui.activity.RequireFreeActivity
import cn.garbefen.mall.ui.activity.CertStateActivity
import cn.garbefen.mall.ui.activity.MyCommentsActivity
import cn.garbefen.mall.ui.activity.HistoryActivity
import cn.garbefen.mall.ui.activity.UploadIDCardActivity
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.ui.activity.PointActivity
import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.ui.activity.SettingsActivity
import cn.garbefen.mall.ui.activity.UserInfoEditorActivity
import cn.garbefen.mall.ui.activity.WalletActivity
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.queryAllAsFlowable
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.unpack
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.appcompat.v7.tintedImageView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent

/**
 * The fragment holds the lifecycle and the navigation helpers, and the inner MeFragmentUI holds
 * the views. Because MeFragmentUI is inner, its click handlers can call editUserInfo, toOrder and
 * toLogin directly.
 */
class MeFragment : BaseFragment() {
    /**
     * One UI object lives as long as the fragment. If the view is created again, createView
     * assigns its lateinit view fields again, so refresh always writes to the views of the latest
     * layout.
     */
    private val ui = MeFragmentUI()

    companion object {
        // Returns a plain instance with no arguments bundle; the fragment reads all its data from
        // UIM and the network, not from arguments.
        fun newInstance(): MeFragment {
            return MeFragment()
        }

        // Maps a certification status code to the label shown in the certification row ("go
        // verify", "pending review", "verified", "verification failed"). Codes 11, 12 and 13 share
        // the label of 2. A code missing from the map, such as 4, makes the lookup return null,
        // and the TextView then shows empty text.
        val certificationStates = mapOf(
                0 to "去认证",
                1 to "待审核",
                2 to "认证成功",
                3 to "认证失败",

                11 to "认证成功",
                12 to "认证成功",
                13 to "认证成功"
        )
    }

    /**
     * Tries the hosting activity first, then the fragment's context, then globalContext, so
     * createView always receives a non-null Context for the AnkoContext.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    /**
     * Both subscriptions are made here, after onCreateView, so the lateinit views in ui are
     * already assigned when refresh first runs from them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each emission of the local User query triggers a refresh. The emitted value is ignored,
        // because refresh reads the current state from UIM rather than from the stream.
        User().queryAllAsFlowable()
                .bindToLifecycle(this)
                .subscribeSilent {
                    ui.refresh()
                }

        // Only SelectedPackageEvent items from the shared bus pass through. They are moved to the
        // main thread before they reach the consumer, and bindToLifecycle ends the subscription at
        // a later lifecycle event of this fragment.
        RxBus.subject.ofType(SelectedPackageEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribeSilent(SelectedPackageConsumer<SelectedPackageEvent>()::accept)
    }

    /**
     * Runs on every resume, so returning from the editor, login or certification screens fetches
     * the user profile again.
     */
    override fun onResume() {
        super.onResume()

        // A logged-out user sends no request; the screen then keeps whatever the last refresh
        // wrote.
        if (UIM.isLoggedIn()) {
            Apis.api
                    .getUserInfo(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .unpack()
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribeSilent { data ->
                        if (data != null) {
                            // UIM must be updated before refresh, because refresh reads UIM.user
                            // and UIM.certificationState rather than the fetched data; if the two
                            // calls were swapped, the screen would show the old values. A null
                            // data item skips both calls.
                            UIM.onUserInfoLoadFromServer(data)
                            ui.refresh()
                        }
                    }
        }
    }

    /**
     * Called when the avatar is tapped. A logged-in user goes to the profile editor, and anyone
     * else goes to login.
     */
    fun editUserInfo() {
        if (UIM.isLoggedIn()) {
            UserInfoEditorActivity.start()

        } else {
            toLogin()
        }
    }

    /**
     * The only route to LoginActivity on this screen; every logged-out branch below calls it.
     */
    private fun toLogin() {
        LoginActivity.start()
    }

    /**
     * index is passed unchanged to OrdersActivity.start; the orders shortcut in the header passes
     * 0.
     */
    fun toOrder(index: Int) {
        if (UIM.isLoggedIn()) {
            OrdersActivity.start(index)
        } else {
            toLogin()
        }
    }

    /**
     * Builds the layout and keeps references to the five views that refresh updates later. All of
     * them are lateinit, so refresh called before createView would throw
     * UninitializedPropertyAccessException.
     */
    inner class MeFragmentUI : AnkoComponent<MeFragment> {
        /**
         * Gives the UI code a name for the enclosing fragment instance.
         */
        val fragment get() = this@MeFragment
        /**
         * Unlike the other view fields, this one is not private, so code outside MeFragmentUI can
         * reach the header background image.
         */
        lateinit var ivTopBackground: ImageView
        private lateinit var ivHeadImg: SimpleDraweeView
        private lateinit var tvNickname: TextView
        private lateinit var tvLabelCertificationState: TextView
        private lateinit var ivCertificationState: ImageView

        /**
         * Inside this function the name ui refers to the AnkoContext parameter, not to the
         * fragment's ui field. The package tile below passes this parameter on.
         */
        override fun createView(ui: AnkoContext<MeFragment>) = with(ui) {
            verticalLayout {
                // The scroll view holds the whole screen, so the header scrolls away with the list
                // rather than staying fixed.
                scrollView {
                    // .gray gives only the RGB part with alpha 0, so opaque is needed:
                    // 0xf7.gray.opaque is 0xFFF7F7F7. Without it the colour would be fully
                    // transparent. The gaps between the list rows below show this grey.
                    backgroundColor = 0xf7.gray.opaque
                    // Turns off the overscroll glow at both ends of the list.
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        // The frame layout stacks its children. The 261dp background image is
                        // drawn first, and the vertical layout holding the header controls is
                        // drawn over it.
                        frameLayout {
                            // CENTER_CROP fills the full width and the 261dp height, trimming the
                            // image rather than leaving bands.
                            ivTopBackground = imageView {
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                imageResource = R.mipmap.img_bg_me_top
                            }.lparams(matchParent, 261.dp)

                            // The spaces inside this column set the vertical rhythm: 25dp above
                            // the icon row, 2dp above the avatar, 8dp above the nickname and 24dp
                            // above the shortcut bar.
                            verticalLayout {
                                space {
                                }.lparams {
                                    width = 0
                                    height = 25.dp
                                }

                                // Settings icon on the left and customer-service icon on the
                                // right. The zero-width space with weight 1 between them takes all
                                // the spare width and pushes the second icon to the far edge.
                                linearLayout {
                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE

                                        imageResource = R.mipmap.ic_me_settings
                                        onClick {
                                            // Opens settings with no login check.
                                            startActivity(intentFor<SettingsActivity>())
                                        }
                                    }.lparams {
                                        width = 48.dp
                                        height = 48.dp
                                    }

                                    space {
                                    }.lparams {
                                        width = 0
                                        height = 0
                                        weight = 1f
                                    }

                                    imageView {
                                        scaleType = ImageView.ScaleType.CENTER_INSIDE

                                        imageResource = R.mipmap.ic_me_cs
                                        onClick {
                                            // Inside the coroutine onClick handler, this is the
                                            // handler's receiver, not the image view, and it is
                                            // the clicked view. Both are passed to the
                                            // MeCallService instance, which is built with a title,
                                            // an empty second string and this UI.
                                            MeCallService("客服", "", this@MeFragmentUI)(this, it)
                                        }
                                    }.lparams {
                                        width = 48.dp
                                        height = 48.dp
                                    }
                                }.lparams(matchParent, wrapContent) {

                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 2.dp
                                }

                                // A Fresco view is built through ankoView, because Anko has no
                                // builder for it. theme = 0 applies no extra theme.
                                ivHeadImg = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                                    // A second setPlaceholderImage call follows, and it replaces
                                    // this one, so the placeholder in effect is the default head
                                    // image, center-cropped.
                                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)

                                    // A fade duration of 0 shows each new image, and the
                                    // placeholder, at once with no cross-fade.
                                    hierarchy.fadeDuration = 0
                                    // The image is clipped to a circle with a 1dp white ring drawn
                                    // around it.
                                    hierarchy.setRoundingParams(RoundingParams.asCircle().setBorder(Color.WHITE, 1.dpf))
                                    hierarchy.setPlaceholderImage(R.mipmap.img_default_headimg, ScalingUtils.ScaleType.CENTER_CROP)
                                    // Sets the starting avatar from UIM.user, or null when there
                                    // is no user, and asks for a 70dp square decode that matches
                                    // the 70-by-70dp layout below. refresh uses the same size when
                                    // it swaps the avatar.
                                    setImageUrlWithResizing(
                                            UIM.user?.avatar,
                                            ResizeOptions.forSquareSize(70.dp))

                                    onClick {
                                        editUserInfo()
                                    }
                                }.lparams {
                                    width = 70.dp
                                    height = 70.dp
                                    horizontalMargin = 8.dp
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 8.dp
                                }

                                tvNickname = textView {
                                    textColor = Color.WHITE
                                    textSize = 14f
                                    gravity = Gravity.CENTER
                                    // Starting text only; it is null when UIM.user is null.
                                    // refresh later replaces it with the user's nickname or with
                                    // the login prompt.
                                    text = UIM.user?.nickname
                                }.lparams(wrapContent, 32.dp) {
                                    horizontalMargin = 8.dp
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 24.dp
                                }

                                // The shortcut bar is 52dp high. It holds two halves of equal
                                // weight with a 1dp-wide, 32dp-high divider between them.
                                linearLayout {
                                    // Color.TRANSPARENT is 0, and withAlpha sets only the top
                                    // byte, giving 0xCC000000: black at about 80 percent opacity
                                    // over the header image.
                                    backgroundColor = Color.TRANSPARENT.withAlpha(0xcc)
                                    gravity = Gravity.CENTER_VERTICAL

                                    linearLayout {
                                        gravity = Gravity.CENTER

                                        verticalLayout {
                                            gravity = Gravity.CENTER

                                            textView {
                                                textColor = Color.WHITE
                                                textSize = 13f
                                                text = "我的订单"
                                            }.lparams {}

                                            space {
                                            }.lparams {
                                                width = 0
                                                height = 2.dp
                                            }

                                            textView {
                                                // 0xffffff.withAlpha(0x80) is 0x80FFFFFF, white at
                                                // about half opacity, which makes the subtitle
                                                // dimmer than the title above it.
                                                textColor = 0xffffff.withAlpha(0x80)
                                                textSize = 11f
                                                text = "订单管理"
                                            }.lparams {}
                                        }.lparams {}

                                        space {
                                        }.lparams {
                                            width = 12.dp
                                            height = 0
                                        }

                                        tintedImageView {
                                            imageTintList = ColorStateList.valueOf(Color.WHITE)
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.mipmap.me_icon_confirm
                                        }

                                        onClick {
                                            // Opens the orders list at index 0 when logged in, or
                                            // the login screen otherwise.
                                            toOrder(0)
                                        }
                                    }.lparams {
                                        width = 0
                                        height = wrapContent
                                        weight = 1f
                                    }

                                    // The divider colour comes from the shared constant c99.
                                    view {
                                        backgroundColor = c99
                                    }.lparams {
                                        width = 1.dp
                                        height = 32.dp
                                    }

                                    linearLayout {
                                        gravity = Gravity.CENTER

                                        verticalLayout {
                                            gravity = Gravity.CENTER

                                            textView {
                                                textColor = Color.WHITE
                                                textSize = 13f
                                                text = "我的积分"
                                            }.lparams {}

                                            space {
                                            }.lparams {
                                                width = 0
                                                height = 4.dp
                                            }

                                            textView {
                                                textColor = 0xffffff.withAlpha(0x80)
                                                textSize = 11f
                                                text = "积分商城"
                                            }.lparams {}
                                        }

                                        space {
                                        }.lparams {
                                            width = 12.dp
                                            height = 0
                                        }

                                        tintedImageView {
                                            imageTintList = ColorStateList.valueOf(Color.WHITE)
                                            scaleType = ImageView.ScaleType.CENTER_INSIDE
                                            imageResource = R.mipmap.me_icon_confirm
                                        }

                                        // The points half opens PointActivity with no login check,
                                        // unlike the orders half.
                                        onClick {
                                            startActivity<PointActivity>()
                                        }
                                    }.lparams {
                                        width = 0
                                        height = wrapContent
                                        weight = 1f
                                    }
                                }.lparams(matchParent, 52.dp) {

                                }
                            }.lparams(matchParent, wrapContent)

                        }.lparams(matchParent, wrapContent)

                        // Four tiles of equal weight on white. Each tile is a 28dp icon above a
                        // 12sp grey label with a ripple background and 12dp vertical padding, the
                        // same shape that orderCategory builds.
                        linearLayout {
                            backgroundColor = Color.WHITE

                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 12.dp
                                gravity = Gravity.CENTER

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.mipmap.ic_me_top_collection
                                }.lparams {
                                    width = 28.dp
                                    height = 28.dp
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 8.dp
                                }

                                textView {
                                    gravity = Gravity.CENTER
                                    textColor = 0x77.gray.opaque
                                    horizontalPadding = 4.dp
                                    textSize = 12f
                                    text = "我的收藏"
                                }.lparams(matchParent, wrapContent) {

                                }

                                onClick {
                                    // Builds a MeMainClearClick and calls it with the handler's
                                    // receiver and the clicked view; no login check happens here.
                                    MeMainClearClick()(this, it)
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }

                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 12.dp
                                gravity = Gravity.CENTER

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.mipmap.ic_me_top_cardpack
                                }.lparams {
                                    width = 28.dp
                                    height = 28.dp
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 8.dp
                                }

                                textView {
                                    gravity = Gravity.CENTER
                                    textColor = 0x77.gray.opaque
                                    horizontalPadding = 4.dp
                                    textSize = 12f
                                    text = "我的卡包"
                                }.lparams(matchParent, wrapContent) {

                                }

                                onClick {
                                    // Same calling pattern as the collection tile, using
                                    // MeMemberCardClick.
                                    MeMemberCardClick()(this, it)
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }

                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 12.dp
                                gravity = Gravity.CENTER

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.mipmap.ic_me_top_wallet
                                }.lparams {
                                    width = 28.dp
                                    height = 28.dp
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 8.dp
                                }

                                textView {
                                    gravity = Gravity.CENTER
                                    textColor = 0x77.gray.opaque
                                    horizontalPadding = 4.dp
                                    textSize = 12f
                                    text = "我的钱包"
                                }.lparams(matchParent, wrapContent) {

                                }

                                onClick {
                                    // Opens the wallet with no login check.
                                    startActivity<WalletActivity>()
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }

                            verticalLayout {
                                backgroundResource = R.drawable.bg_ripple_fff
                                verticalPadding = 12.dp
                                gravity = Gravity.CENTER

                                imageView {
                                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                                    imageResource = R.mipmap.ic_me_top_package
                                }.lparams {
                                    width = 28.dp
                                    height = 28.dp
                                }

                                space {
                                }.lparams {
                                    width = 0
                                    height = 8.dp
                                }

                                textView {
                                    gravity = Gravity.CENTER
                                    textColor = 0x77.gray.opaque
                                    horizontalPadding = 4.dp
                                    textSize = 12f
                                    text = "我的包箱"
                                }.lparams(matchParent, wrapContent) {

                                }

                                onClick {
                                    // Passes this UI and the AnkoContext parameter named ui (not
                                    // the fragment's ui field) to ShowPackageDialogAction, then
                                    // calls it with the handler's receiver and the clicked view.
                                    ShowPackageDialogAction(this@MeFragmentUI, ui)(this, it)
                                }
                            }.lparams(0, wrapContent) {
                                weight = 1f
                            }
                        }

                        space {
                        }.lparams {
                            width = 0
                            height = 8.dp
                        }

                        // The certification row. Its label text, label colour and status icon are
                        // set here from UIM.certificationState and rewritten by refresh.
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "实名认证"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            tvLabelCertificationState = textView {
                                textSize = 12f

                                textColor = 0x77.gray.opaque
                                // A null state counts as 0, so a user with no status sees the
                                // label for 0.
                                text = certificationStates[UIM.certificationState ?: 0]
                            }

                            space {
                            }.lparams {
                                width = 4.dp
                                height = wrapContent
                            }

                            // Only the icon resource is set here; refresh swaps it for a status
                            // icon and, for state 0, sets resource 0, which leaves the view with
                            // no image.
                            ivCertificationState = imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 4.dp
                                height = wrapContent
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            // Routing reads UIM.certificationState, which also drives the label,
                            // with the code constants. Need, none and
                            // rejected open the identification form; every other status opens the
                            // status screen.
                            onClick {
                                if (UIM.isLoggedIn()) {
                                    // The state is read once and compared three times. The
                                    // comparison uses the code constants, not the keys of
                                    // certificationStates.
                                    val state = UIM.certificationState
                                    if (state == codeRealNameNeed || state == codeNone || state == codeRealNameRejected) {
                                        startActivity<UploadIDCardActivity>()

                                    } else {
                                        startActivity<CertStateActivity>()
                                    }

                                } else {
                                    toLogin()
                                }
                            }
                        }.lparams(matchParent, wrapContent) {
                            // Every list row gets the same top and bottom margin, so two rows
                            // together are separated by twice this value.
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "免押申请"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                if (UIM.isLoggedIn()) {
                                    // Opens RequireFreeActivity only after the login check.
                                    startActivity(intentFor<RequireFreeActivity>())

                                } else {
                                    toLogin()
                                }
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "我的评价"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                // Opens the comment list with no login check.
                                startActivity(intentFor<MyCommentsActivity>())
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "闲置出售"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                if (UIM.isLoggedIn()) {
                                    // The row title is passed to MePurchaseInfoClick, and the
                                    // result is called with the handler's receiver and the clicked
                                    // view, but only for a logged-in user.
                                    MePurchaseInfoClick("闲置出售")(this, it)

                                } else {
                                    toLogin()
                                }
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "常见问题"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                // Opens the in-app browser on the URL held in
                                // Constants.URL_CS_AGREEMENT, with no login check.
                                BrowserActivity.start(Constants.URL_CS_AGREEMENT)
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "我的地址"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                if (UIM.isLoggedIn()) {
                                    // Opens the address list only for a logged-in user.
                                    startActivity(intentFor<AddressesActivity>())

                                } else {
                                    toLogin()
                                }
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            verticalPadding = 12.dp

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            textView {
                                textSize = 16f
                                textColor = 0x49.gray.opaque
                                text = "我的足迹"
                            }

                            space {
                            }.lparams {
                                width = 0
                                height = 0
                                weight = 1f
                            }

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE

                                imageResource = R.mipmap.me_icon_confirm
                            }

                            space {
                            }.lparams {
                                width = 16.dp
                                height = wrapContent
                            }

                            onClick {
                                if (UIM.isLoggedIn()) {
                                    // Opens the browsing history only for a logged-in user.
                                    startActivity(intentFor<HistoryActivity>())

                                } else {
                                    toLogin()
                                }
                            }
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 0.8f.dp
                        }
                    }
                }
            }
        }

        /**
         * Brings the header and the certification row in line with UIM. It is called on each local
         * User emission and after each successful server fetch, always on the main thread in those
         * paths, and it needs createView to have run first.
         */
        fun refresh() {
            if (UIM.isLoggedIn()) {
                val user = UIM.user
                // When logged in but UIM.user is still null, the avatar and nickname keep their
                // current content; only the certification row below is updated.
                if (user != null) {
                    ivHeadImg.setImageUrlWithResizing(
                            user.avatar,
                            ResizeOptions.forSquareSize(70.dp))

                    // Only the nickname is copied from the user here; the avatar was set just
                    // above.
                    user.apply {
                        tvNickname.text = nickname
                    }
                }
            } else {
                val width = ivHeadImg.layoutParams?.width ?: 0
                // Builds a new controller with a null URI so that no image loads, and the
                // placeholder (the default head image) shows. Passing the current controller as
                // the old one lets Fresco reuse it instead of creating a new one.
                ivHeadImg.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(ivHeadImg.controller)
                        .setUri(null as String?)
                        .setAutoPlayAnimations(true)
                        .build()

                // The logged-out nickname text reads "Login / Register".
                tvNickname.text = "登录 / 注册"
            }

            // The label, the colour and the icon all fall back to state 0 when the state is null.
            tvLabelCertificationState.text = certificationStates[UIM.certificationState ?: 0]
            // Colours follow the state: 0 gives grey 0x666666, 1 gives blue, 2 gives green and 3
            // gives red. Any other value uses the green of 2; for example, 12 gives the label for
            // 2, the colour rgb(108, 178, 96) and the icon for 2.
            tvLabelCertificationState.textColor = when (UIM.certificationState ?: 0) {
                0 -> rgb(0x66, 0x66, 0x66)
                1 -> rgb(62, 176, 224)
                2 -> rgb(108, 178, 96)
                3 -> rgb(204, 0, 0)

                else -> rgb(108, 178, 96)
            }

            ivCertificationState.imageResource = when (UIM.certificationState ?: 0) {
                // Resource 0 clears the icon, so state 0 shows no status icon next to the label.
                0 -> 0
                1 -> R.mipmap.ic_certification_1
                2 -> R.mipmap.ic_certification_2
                3 -> R.mipmap.ic_certification_3

                else -> R.mipmap.ic_certification_2
            }
        }

        /**
         * Builds one equal-width tile inside a horizontal parent: a 28dp icon, an 8dp gap and a
         * label, with width 0 and weight 1. init runs after the children are added, so the caller
         * can attach a click handler or add more views to the tile.
         */
        private fun _LinearLayout.orderCategory(icon: Int, title: String, init: _LinearLayout.() -> Unit): LinearLayout {
            return verticalLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 12.dp
                gravity = Gravity.CENTER

                imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    imageResource = icon
                }.lparams {
                    width = 28.dp
                    height = 28.dp
                }

                space {
                }.lparams {
                    width = 0
                    height = 8.dp
                }

                textView {
                    gravity = Gravity.CENTER
                    textColor = 0x77.gray.opaque
                    horizontalPadding = 4.dp
                    textSize = 12f
                    text = title
                }.lparams(matchParent, wrapContent) {

                }

                init()

            }.lparams(0, wrapContent) {
                weight = 1f
            }
        }

        /**
         * Builds one full-width list row with 16dp insets: a title, a weighted space that pushes
         * the arrow icon to the right edge, and the shared vertical margin. The row runs
         * onClickListener when tapped, and any login check is left to the caller.
         */
        private fun _LinearLayout.item(title: String, onClickListener: () -> Unit): LinearLayout {
            return linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 12.dp

                space {
                }.lparams {
                    width = 16.dp
                    height = wrapContent
                }

                textView {
                    textSize = 16f
                    textColor = 0x49.gray.opaque
                    text = title
                }

                space {
                }.lparams {
                    width = 0
                    height = 0
                    weight = 1f
                }

                imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE

                    imageResource = R.mipmap.me_icon_confirm
                }

                space {
                }.lparams {
                    width = 16.dp
                    height = wrapContent
                }

                // The handler ignores the clicked view and only calls the given function.
                onClick { onClickListener() }
            }.lparams(matchParent, wrapContent) {
                verticalMargin = 0.8f.dp
            }
        }

    }
}
