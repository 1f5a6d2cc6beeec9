/*
 * Builds a static invite-friends screen with Anko's view DSL instead of XML. The companion's
 * start() launches the activity from the global context, and onCreate inflates the screen from the
 * MUI component. The screen is a title bar above a scroll view. Inside the scroll view are a
 * caption, an animated image loaded through Fresco from a raw resource, a tagline, a flexible gap
 * and a full-width text view styled as a button.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.titleBar

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class InvitingActivity : BaseActivity() {
    /**
     * Created once per activity instance; its view tree is built only when onCreate calls
     * setContentView.
     */
    private val ui = MUI()

    companion object {

        // globalContext is not an Activity, so newTask() adds FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting an activity from a non-activity context.
        fun start() {
            with(globalContext) {
                startActivity(intentFor<InvitingActivity>()
                        .newTask())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the base activity is set up before the content view is
        // attached.
        ui.setContentView(this)
    }

    private class MUI : AnkoComponent<Activity> {
        override fun createView(ui: AnkoContext<Activity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                // owner is the hosting Activity passed to the title bar.
                titleBar(owner, "邀请好友")

                scrollView {
                    // Stretches the inner column to at least the viewport height, so the weighted
                    // space below can push the last text view to the bottom when the content is
                    // short.
                    isFillViewport = true
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        textView {
                            textSize = 16f
                            textColor = c99
                            text = "邀请好友得 3 天免费用包权限"
                        }.lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                            verticalMargin = 18.dp
                        }

                        // Theme 0 means no theme override for the drawee view.
                        ankoView({ SimpleDraweeView(it) }, 0) {
                            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                            // A duration of 0 swaps the placeholder for the loaded image without a
                            // fade.
                            hierarchy.fadeDuration = 0
                            // Reusing the old controller lets Fresco recycle it, and auto-play
                            // starts an animated image as soon as it is decoded.
                            controller = Fresco.newDraweeControllerBuilder()
                                    .setOldController(controller)
                                    .setUri(UriUtil.getUriForResourceId(R.raw.img_inviting))
                                    .setAutoPlayAnimations(true)
                                    .build()
                            // width / height of the inviting image
                            aspectRatio = 1.0894569f
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = 12.dp
                        }

                        textView {
                            textSize = 12f
                            textColor = c66
                            text = "示例商城————中国首家面向大众化女性的时尚包包共享APP"
                        }.lparams {
                            gravity = Gravity.CENTER_HORIZONTAL
                            verticalMargin = 24.dp
                        }

                        // A zero-size space with weight 1 absorbs the leftover height of the
                        // column.
                        space().lparams(width = 0, height = 0) {
                            weight = 1f
                        }

                        textView {
                            textSize = 16f
                            textColor = Color.WHITE
                            text = "分享给好友"
                            verticalPadding = 8.dp
                            gravity = Gravity.CENTER
                            backgroundResource = R.drawable.bg_btn_accent
                        }.lparams(matchParent) {
                            gravity = Gravity.CENTER_HORIZONTAL
                            verticalMargin = 12.dp
                            horizontalMargin = 12.dp
                        }
                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, matchParent)
            }
        }
    }
}
