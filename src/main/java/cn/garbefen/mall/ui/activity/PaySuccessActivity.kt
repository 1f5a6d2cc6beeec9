/*
 * Shows a payment-success screen built in code with Anko, reading its title and amount from intent
 * extras. The layout is a 48dp white title bar with a centered title and a back arrow, then a
 * scrolling column with a success icon, the title and amount again, and a full-width button. The
 * back arrow and the button both just call finish(). The companion start() is the entry point and
 * writes the extras under the keys "title" and "amount", which the two getters read back.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.margin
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
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class PaySuccessActivity : BaseActivity() {
    /**
     * Custom getters re-read the intent on every access instead of caching, so each use in MUI
     * fetches the extra again.
     */
    private val titleExtra get() = intent.getStringExtra("title")
    private val amountExtra get() = intent.getStringExtra("amount")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh MUI inflates the view tree and installs it as this activity's content.
        MUI().setContentView(this)
    }

    private class MUI : AnkoComponent<PaySuccessActivity> {
        override fun createView(ui: AnkoContext<PaySuccessActivity>): View {
            // Declaring String (not String?) makes this line throw if the "title" extra is absent,
            // because getStringExtra returns a platform type.
            val title: String = ui.owner.titleExtra
            return ui.verticalLayout {
                backgroundColor = Color.WHITE
                // Title bar with a centered title and a back button
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView(title) {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }
                    imageView(R.drawable.ic_arrow_back_black_24dp) {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick {
                            ui.owner.finish()
                        }
                    }.lparams {
                        centerVertically()
                    }
                    // View.elevation exists only from API 21, so older devices get a flat title
                    // bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)
                scrollView {
                    // Stretches the inner column to at least the viewport height, so the weight-1
                    // space at the bottom has leftover height to absorb.
                    isFillViewport = true
                    overScrollMode = ScrollView.OVER_SCROLL_NEVER
                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL
                        // Weight 0 keeps this a fixed 52dp gap above the icon rather than sharing
                        // extra height.
                        space().lparams(0, 52.dp, 0f)
                        imageView(R.mipmap.ic_success_large) {

                        }.lparams(60.dp, 60.dp)
                        textView(ui.owner.titleExtra) {
                            textColor = c33
                            textSize = 16f
                            verticalPadding = 12.dp
                        }.lparams(wrapContent, wrapContent)
                        textView(ui.owner.amountExtra) {
                            textColor = colorAccent
                            textSize = 16f
                            verticalPadding = 12.dp
                        }.lparams(wrapContent, wrapContent)
                        space().lparams(0, 32.dp, 0f)
                        textView {
                            textSize = 14f
                            verticalPadding = 8.dp
                            gravity = Gravity.CENTER
                            textColor = Color.WHITE
                            backgroundResource = R.drawable.bg_btn_accent
                            onClick {
                                ui.owner.finish()
                            }
                            text = "完成"
                        }.lparams(matchParent, wrapContent) {
                            margin = 12.dp
                        }
                        // Weight 1 takes any remaining height, keeping the content pinned toward
                        // the top when the screen is tall.
                        space().lparams(0, 0, 1f)
                    }.lparams(matchParent, wrapContent)
                }.lparams(width = matchParent, height = matchParent)
            }
        }
    }

    companion object {
        fun start(title: String, amount: String) {
            // newTask() adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the starting
            // context is not an Activity.
            globalContext.startActivity(globalContext.intentFor<PaySuccessActivity>("title" to title, "amount" to amount).newTask())
        }
    }
}
