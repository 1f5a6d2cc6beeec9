/*
 * Builds a help screen in code with Anko: a title bar with a back button, then a scrolling list of
 * question topics that open web pages, followed by contact rows whose values become tappable
 * links. onCreate passes the private MUI component to Anko, which calls createView to assemble the
 * view tree. The item and info extensions each append one row to the vertical layout they are
 * called on. start can launch the screen without a caller context because it uses the global one.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.util.Linkify
import android.view.Gravity
import android.view.View

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.C33
import cn.garbefen.mall.conf.C66
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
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
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class FAQActivity : BaseActivity() {
    /**
     * MUI has no fields, so this instance only describes the layout and is built once per
     * activity.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Anko calls MUI.createView with this activity as owner and sets the returned tree as the
        // content view.
        ui.setContentView(this)
    }

    /**
     * Every view is created in createView, and the helpers below add rows through the layout
     * receiver they extend.
     */
    private class MUI : AnkoComponent<Activity> {
        override fun createView(ui: AnkoContext<Activity>): View = with(ui) {

            verticalLayout {
                backgroundColor = Color.WHITE

                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = C33
                        text = "常见问题"
                    }.lparams(wrapContent, wrapContent) {
                        centerInParent()
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        // owner is the activity passed to setContentView, so tapping the arrow
                        // closes this screen.
                        onClick { owner.finish() }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }

                    // View elevation exists only from API 21, so older devices show the bar
                    // without a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)

                scrollView {
                    // Stretches the inner layout to the viewport height when the rows are shorter
                    // than the screen.
                    isFillViewport = true

                    verticalLayout {
                        // Seven topic rows, each opening its page in BrowserActivity when tapped.
                        item(R.mipmap.me_fao_rent, "租包规则", "http://wap.shop.example/h5/cm/ques/1")
                        item(R.mipmap.me_fao_return, "还包规则", "http://wap.shop.example/h5/cm/ques/2")
                        item(R.mipmap.me_fao_logistics, "物流配送", "http://wap.shop.example/h5/cm/ques/3")
                        item(R.mipmap.me_fao_order, "订单问题", "http://wap.shop.example/h5/cm/ques/4")
                        item(R.mipmap.me_fao_commodity, "商品问题", "http://wap.shop.example/h5/cm/ques/5")
                        item(R.mipmap.me_fao_else, "其他问题", "http://wap.shop.example/h5/cm/ques/6")
                        item(R.mipmap.me_fao_upkeep, "了解保养", "http://wap.shop.example/h5/cm/ques/7")

                        // A 12dp gap with zero weight, so it never takes up extra space in the
                        // vertical layout.
                        space().lparams(0, 12.dp, 0f)

                        textView {
                            padding = horizontalPaddingCommon
                            text = "联系我们"
                        }

                        // Each call adds a label and value pair; the value becomes a link based on
                        // what it looks like, such as a phone number, an email address or a web
                        // address.
                        info("拨打客服电话：", "400-000-0000")
                        info("示例商城邮箱：", "service@shop.example")
                        info("客服服务时间：", "9:00 - 18:00")
                        info("示例商城网站：", "www.shop.example")
                        info("渠道合作：", "qudao@shop.example")

                        space().lparams(0, 12.dp, 0f)
                    }
                }.lparams(matchParent, matchParent)
            }
        }

        /**
         * url defaults to null, and a null url gives a row that does nothing when tapped.
         */
        private fun _LinearLayout.item(icon: Int, title: String, url: String? = null) {
            linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                gravity = Gravity.CENTER_VERTICAL
                verticalPadding = 18.dp

                imageView {
                    imageResource = icon
                }.lparams(18.dp, 18.dp) {
                    horizontalMargin = 12.dp
                }

                textView {
                    textColor = C66
                    textSize = 14f
                    text = title
                }.lparams(0, wrapContent) {
                    weight = 1f
                }

                imageView {
                    imageResource = R.mipmap.me_icon_confirm
                }.lparams(12.dp, 12.dp) {
                    horizontalMargin = 12.dp
                }

                // Passes only the url to BrowserActivity.start; the row itself is not passed on.
                setOnClickListener { url?.let { BrowserActivity.start(it) } }
            }
            // Draws a 1dp light grey divider under each row, added to the same parent as the row.
            view {
                backgroundColor = 242.gray.opaque
            }.lparams(matchParent, 1.dp)
        }

        private fun _LinearLayout.info(title: String, url: String? = null) {
            linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                gravity = Gravity.CENTER_VERTICAL
                verticalPadding = 4.dp
                horizontalPadding = horizontalPaddingCommon

                textView {
                    textColor = C66
                    textSize = 12f
                    text = title
                }.lparams(wrapContent, wrapContent)

                space().lparams(12.dp, 0, 0f)

                textView {
                    padding = 8.dp
                    textColor = colorAccent
                    textSize = 12f
                    // Set before text because TextView adds auto-links when text is assigned, so
                    // setting this afterwards would not linkify the value already shown.
                    autoLinkMask = Linkify.ALL
                    linksClickable = true
                    text = url
                }.lparams(wrapContent, wrapContent)
            }
        }
    }

    companion object {

        /**
         * Starts the screen from any caller, since it does not need an Activity reference.
         */
        fun start() {
            val context = globalContext
            val intent = context.intentFor<FAQActivity>()
            // Needed when the context is not an Activity, because startActivity throws in that
            // case without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
