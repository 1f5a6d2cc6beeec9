/*
 * Shows an orders screen with a title bar holding back and history buttons, a scrollable tab
 * strip, and a pager of order pages, opening on the page given by the "i" extra. The activity
 * builds its views through a nested Anko component that keeps the pager reference, so onCreate and
 * onNewIntent can pick a page once setContentView has run. When a launch is delivered to an
 * existing instance, onNewIntent switches the page instead.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.adapter.OrderPagerAdapter
import cn.garbefen.mall.ui.view.vp.NoSlidingViewPager
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class OrdersActivity : BaseActivity() {
    private val ui = OrdersActivityUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // The pager field is lateinit and only assigned inside createView, so this line must
        // follow setContentView or it throws; a missing extra selects page 0.
        ui.vp.currentItem = intent.getIntExtra("i", 0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // getIntent is not replaced here, so the page comes from the new intent's extra
            // directly; a null intent keeps the current page.
            ui.vp.currentItem = intent.getIntExtra("i", 0)
        }
    }

    private class OrdersActivityUI : AnkoComponent<OrdersActivity> {
        /**
         * Assigned only while createView runs.
         */
        lateinit var vp: ViewPager

        override fun createView(ui: AnkoContext<OrdersActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                // Shared by the history icon below; order history opens only when UIM.checkUser()
                // returns true.
                val onclick = { it: View -> if (UIM.checkUser()) OrderHistoryActivity.start() }

                relativeLayout {
                    backgroundColor = Color.WHITE

                    textView("我的购物") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp

                        onClick {
                            // The owner is this activity, so tapping the arrow closes the orders
                            // screen.
                            owner.finish()
                        }

                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }


                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp

                        setOnClickListener(onclick)

                        setImageResource(R.mipmap.ic_clock)
                    }.lparams {
                        // Pins the history icon to the right edge, while the back arrow keeps the
                        // default left position.
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                    // Elevation exists only from API 21, so older devices show a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(width = matchParent, height = 48.dp)

                val tab = tabLayout {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                    // Scrollable mode lets the tabs run past the screen width instead of squeezing
                    // into it.
                    tabMode = TabLayout.MODE_SCROLLABLE
                    // Unselected tabs use c33 and the selected tab uses colorAccent.
                    setTabTextColors(c33, colorAccent)
                }.lparams(width = matchParent, height = 48.dp)

                // The fragment manager attaches each page to its container by view id, so the
                // pager needs an id before the adapter is set, the same one when the activity is
                // recreated and its restored pages look for their container again.
                vp = ankoView({ NoSlidingViewPager(it) }, theme = 0) {
                    id = R.id.view_pager
                    adapter = OrderPagerAdapter(ui.owner.supportFragmentManager)
                    // Builds the tabs from the adapter's page titles and keeps tab selection and
                    // the current page in step.
                    tab.setupWithViewPager(this)
                }
            }
        }
    }

    companion object {
        /**
         * The "i" extra picks the first page, so start(2) opens on the third one; newTask is
         * needed because globalContext may not be an activity.
         */
        fun start(index: Int = 0) = globalContext.startActivity(globalContext.intentFor<OrdersActivity>("i" to index)
                .newTask())
    }
}
