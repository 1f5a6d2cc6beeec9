/*
 * Builds a static points screen entirely in code. The companion's start launches the activity from
 * the app-wide context, and onCreate hands it to the private MUI component, which assembles the
 * view tree. The tree has a fixed 48dp title bar with a back arrow, then a scrolling column. That
 * column holds a header block, a card with a banner, the points figure and an exchange button, and
 * a rules block. Every text and image is set once at build time; nothing is loaded or updated
 * later.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.component.TitleDetailUI
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.getDpf
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class BonusActivity : BaseActivity() {
    companion object {
        /**
         * globalContext is not an Activity, so newTask() adds FLAG_ACTIVITY_NEW_TASK, which
         * Android requires when starting an activity from such a context.
         */
        fun start() {
            val context = globalContext
            context.startActivity(context.intentFor<BonusActivity>().newTask())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Anko calls createView with an AnkoContext owned by this activity and installs the result
        // as the content view, so it must run after super.onCreate.
        MUI().setContentView(this)
    }

    /**
     * Holds no state; each createView call builds a fresh view tree for the given owner.
     */
    private class MUI : AnkoComponent<BonusActivity> {
        override fun createView(ui: AnkoContext<BonusActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                // Captured here so the back arrow's click lambda can reach the activity's
                // onBackPressed.
                val owner: Activity = ui.owner
                lateinit var tv: TextView
                relativeLayout {
                    backgroundColor = Color.WHITE
                    tv = textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                        text = "积分"
                    }.lparams(wrapContent, wrapContent) {
                        // In a RelativeLayout the children overlap, so centering keeps the title
                        // in the middle regardless of the back arrow's width.
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = getDp(8)
                        onClick { owner.onBackPressed() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }
                    // View elevation exists only from API 21, so on older devices the bar is drawn
                    // without a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = getDpf(1.6f)
                    }
                }.lparams(matchParent, getDp(48))

                scrollView {
                    // Stretches the inner column to the viewport height when its content is
                    // shorter than the screen.
                    isFillViewport = true
                    verticalLayout {
                        // createDelegate adds the component's views to this column rather than
                        // creating a separate root.
                        TitleDetailUI("积分", "盼望着，一份专属的美丽馈赠。").createView(AnkoContext.createDelegate(this))
                        cardView {
                            verticalLayout {
                                ankoView({ SimpleDraweeView(it) }, 0) {
                                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                                    // A zero fade shows the decoded image at once instead of
                                    // cross-fading from the placeholder.
                                    hierarchy.setFadeDuration(0)
                                    // Passing the current controller lets Fresco reuse it instead
                                    // of allocating a new one.
                                    controller = Fresco.newDraweeControllerBuilder()
                                            .setOldController(controller)
                                            .setUri(UriUtil.getUriForResourceId(R.mipmap.img_bonus))
                                            .setAutoPlayAnimations(true)
                                            .build()
                                    // The view derives its height from its width: a 1080 px wide
                                    // view gets about 1080 / 2.401869 ≈ 450 px.
                                    aspectRatio = 2.401869f
                                }.lparams(matchParent, wrapContent)
                                linearLayout {
                                    verticalLayout {
                                        // Fixed 12dp vertical gap; weight 0 keeps it from
                                        // absorbing extra space.
                                        space().lparams(0, getDp(12), 0f)
                                        textView {
                                            textColor = Color.BLACK
                                            textSize = 14f
                                            text = "当前可用积分"
                                        }
                                        space().lparams(0, getDp(12), 0f)
                                        textView {
                                            textColor = colorAccent
                                            textSize = 16f
                                            text = "0 积分"
                                        }
                                        space().lparams(0, getDp(12), 0f)
                                    }.lparams(0, wrapContent, 1f)
                                    textView {
                                        backgroundResource = R.drawable.bg_btn_accent
                                        textColor = Color.WHITE
                                        padding = getDp(8)
                                        text = "立即兑换"
                                    }.lparams(wrapContent, wrapContent) {
                                        // Vertically centers the button against the taller text
                                        // column beside it.
                                        gravity = Gravity.CENTER_VERTICAL
                                        horizontalMargin = getDp(16)
                                    }
                                }.lparams(matchParent, wrapContent)
                            }.lparams(matchParent, wrapContent) {
                                // Insets the card's contents 16dp from its left and right edges;
                                // the banner above is not inset.
                                horizontalMargin = getDp(16)
                            }
                        }
                        // The leading spaces act as paragraph indents, and the embedded newline
                        // starts the example paragraph.
                        TitleDetailUI("使用规则",
                                "        凡使用过悦享商城 APP 的用户，均可享受积分赠送活动，1 积分 = 1 元人民币，待消费一定金额，即可兑换同等价值包包。\n        例如：500 积分兑换价值 500 元的包包。 ")
                                .createView(AnkoContext.createDelegate(this))
                    }.lparams(matchParent, wrapContent)
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
