/*
 * Shows a confirmation screen after an express booking: a title bar with a back arrow, an animated
 * image from a raw resource, and the shipper name and tracking code of an ExpressResponse. start
 * packs the response under the key "resp" and launches the activity. The lazy data property reads
 * that same key back. onCreate hands layout building to MUI, whose createView reads owner.data, so
 * the extra must already be in the intent when the view is inflated.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.C33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.ExpressResponse
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class ReturnResultActivity : BaseActivity() {

    private val ui = MUI()

    /**
     * Lazy, so the extra is read on first access, which happens inside createView during onCreate;
     * the key must match the one used in start.
     */
    private val data: ExpressResponse by lazy {
        intent.getParcelableExtra<ExpressResponse>("resp")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    companion object {
        /**
         * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started
         * from a context that is not itself an Activity.
         */
        fun start(resp: ExpressResponse) {
            globalContext.startActivity(globalContext.intentFor<ReturnResultActivity>(
                    "resp" to resp).newTask())
        }
    }

    /**
     * Builds the whole view tree in code; owner is the hosting activity, used for finish and for
     * the response data.
     */
    private class MUI: AnkoComponent<ReturnResultActivity> {

        /**
         * Holds the tracking-number view assigned when the layout is built.
         */
        private var tvExpressNumber: TextView? = null

        override fun createView(ui: AnkoContext<ReturnResultActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                // 标题栏中的标题文字
                lateinit var tv: TextView
                relativeLayout {
                    backgroundColor = Color.WHITE

                    tv = textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f  // sp
                        textColor = C33
                        text = "预约确认"
                    }.lparams {
                        // Centering in the parent keeps the title in the middle of the bar,
                        // independent of the back button placed at the start.
                        centerInParent()
                    }

                    imageView{
                        setBackgroundResource(R.drawable.bg_ripple_icon)
                        padding = 8.dp  // 扩大返回按钮的点击范围
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                        onClick {
                            // Closing the activity returns to whatever screen is below it in the
                            // task.
                            owner.finish()
                        }
                    }.lparams {
                        centerVertically()
                    }
                    // Elevation exists only from API 21; on older devices the bar is drawn without
                    // a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)

                scrollView {
                    // Stretches the inner layout to at least the viewport height when the content
                    // is shorter than the screen.
                    isFillViewport = true
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL

                        space() {
                        }.lparams(width = 0, height = 32.dp, weight = 0f)

                        // Anko has no built-in builder for SimpleDraweeView, so ankoView wraps its
                        // constructor; theme 0 applies no theme override.
                        ankoView({ SimpleDraweeView(it) }, theme = 0) {
                            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                            // A zero fade duration swaps the placeholder for the loaded image
                            // without a cross-fade.
                            hierarchy.fadeDuration = 0
                            // Reusing the old controller lets Fresco recycle it; auto-play starts
                            // an animated image as soon as it is decoded.
                            controller = Fresco.newDraweeControllerBuilder()
                                    .setOldController(controller)
                                    .setUri(UriUtil.getUriForResourceId(R.raw.img_return_result))
                                    .setAutoPlayAnimations(true)
                                    .build()
                        }.lparams(width = 200.dp, height = 200.dp) {
                            gravity = Gravity.CENTER_HORIZONTAL
                        }

                        space() {
                        }.lparams(width = 0, height = 24.dp, weight = 0f)

                        textView() {
                            textSize = 16f  // sp
                            textColor = C33
                            padding = 12.dp
                            text = "您的快递单号："
                        }.lparams(width = wrapContent, height = wrapContent)

                        tvExpressNumber = textView() {
                            textSize = 14f  // sp
                            textColor = C33
                            padding = 12.dp
                            // Joins shipper name and tracking code with a full-width colon, e.g.
                            // shipperName "ABC" and logisticCode "123" give "ABC：123".
                            text = "${owner.data.shipperName}：${owner.data.logisticCode}"
                        }.lparams(width = wrapContent, height = wrapContent)

                        space() {
                        }.lparams(width = 0, height = 24.dp, weight = 0f)
                    }.lparams(width = matchParent)
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
