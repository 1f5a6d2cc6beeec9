/*
 * Builds a wallet screen in code with Anko: a white 48dp title bar with a centered bold title and
 * a back icon, above a scrolling column of four tappable rows. The rows open the balance,
 * recharge, deposit and withdrawal screens, each only after UIM.checkUser() returns true. The
 * activity holds one MUI and passes it to setContentView in onCreate; MUI.createView builds the
 * view tree and the private item extension builds each row. The companion's start() launches the
 * screen from the global context.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.finishAt
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

// 我的钱包
class WalletActivity : BaseActivity() {

    /**
     * The component is created with the activity, but it builds views only when setContentView
     * calls createView.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate; setContentView calls createView with this activity as the
        // AnkoContext owner, which the back icon's handler later reads as ui.owner.
        ui.setContentView(this)
    }

    private class MUI : AnkoComponent<Activity> {
        override fun createView(ui: AnkoContext<Activity>): View {
            // lateinit because the title view is assigned in the also block and read only inside
            // the back icon's click lambda, which runs after the tree is built.
            lateinit var tv: TextView
            return with(ui) {
                verticalLayout {
                    // 标题栏
                    relativeLayout {
                        backgroundColor = Color.WHITE

                        textView("我的钱包") {
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            textSize = 18f
                            textColor = c33
                        }.lparams {
                            centerInParent()
                        }.also { tv = it }

                        imageView(R.drawable.ic_arrow_back_black_24dp) {
                            setBackgroundResource(R.drawable.bg_ripple_icon)
                            padding = 8.dp

                            onClick { ui.owner.finishAt(tv, "我的钱包") }
                        }.lparams {
                            centerVertically()
                        }

                        // Elevation exists only from Lollipop, so on older devices the bar has no
                        // shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            elevation = 1.6f.dpf
                        }
                    }.lparams(matchParent, 48.dp)


                    scrollView {
                        // Stretches the inner column to at least the scroll view's height when the
                        // rows are shorter than the screen.
                        isFillViewport = true

                        verticalLayout {
                            // 余额
                            item(R.mipmap.ic_wallet_balance, "我的余额") {
                                // When checkUser() returns false, this row starts nothing; the
                                // same guard wraps all four rows.
                                if (UIM.checkUser()) {
                                    BalanceActivity.start()
                                }
                            }

                            // 充值
                            item(R.mipmap.ic_wallet_recharge, "立即充值") {
                                if (UIM.checkUser()) {
                                    RechargeActivity.start()
                                }
                            }

                            // 押金
                            item(R.mipmap.ic_wallet_deposit, "我的押金") {
                                if (UIM.checkUser()) {
                                    DepositActivity.start()
                                }
                            }

                            // 提现
                            item(R.mipmap.ic_wallet_withdraw, "立即提现") {
                                if (UIM.checkUser()) {
                                    EncashmentActivity.start()
                                }
                            }
                        }
                    }.lparams(matchParent, matchParent)
                }
            }
        }

        /**
         * Lays out one row from left to right: 16dp gap, icon, 12dp gap, title, a weight-1 spacer
         * that pushes the arrow to the right edge, then a 16dp gap. The trailing lparams makes the
         * row full width, with a 0.8dp margin above and below, so adjacent rows are separated by
         * both margins.
         */
        private fun _LinearLayout.item(@DrawableRes icon: Int, title: String, onClickListener: () -> Unit): LinearLayout = linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            backgroundResource = R.drawable.bg_ripple_fff
            verticalPadding = 12.dp

            space().lparams(16.dp, wrapContent)

            imageView {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(icon)
            }

            space().lparams(12.dp, 0, 0f)

            textView {
                textSize = 16f
                // Anko's gray repeats 73 into the red, green and blue bytes, and opaque sets alpha
                // to 0xFF, giving 0xFF494949.
                textColor = 73.gray.opaque
                text = title
            }

            space().lparams(0, 0, 1f)

            imageView {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(R.mipmap.me_icon_confirm)
            }

            space().lparams(16.dp, wrapContent)


            // The handler is the Anko coroutines onClick, so the row's lambda runs inside a
            // coroutine started for the click.
            onClick {
                onClickListener()
            }

        }.lparams(matchParent, wrapContent) {
            verticalMargin = 0.8f.dp
        }
    }

    companion object {
        fun start() {
            // newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
            // started from a context that is not an Activity.
            globalContext.intentFor<WalletActivity>().newTask().let {
                globalContext.startActivity(it)
            }
        }
    }
}
