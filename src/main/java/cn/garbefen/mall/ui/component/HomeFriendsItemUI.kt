/*
 * Builds a 120dp-wide vertical card with a square image, a name label and a follow label, and
 * refreshes the image and name when a string is assigned to data. The setter chooses between a
 * size-hinted image request and a plain Fresco controller, depending on whether the image view's
 * layout params already hold a positive width. Views are lateinit and are created in createView,
 * so data must only be set after that. With the previous controller handed to the builder, Fresco
 * can reuse it on each rebind.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.dp

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.opaque
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class HomeFriendsItemUI : AbsAnkoComponent<String> {
    private lateinit var iv: SimpleDraweeView
    private lateinit var tv: TextView

    override var data: String? = null
        set(value) {
            field = value
            value?.run {
                val lp = iv.layoutParams
                // With the 52dp by 52dp params from createView, both sizes are positive, so the
                // request is sized 52dp by 52dp. The aspect-ratio fallback applies only when the
                // height is not a positive fixed value; for example, ratio 1 with a measured width
                // of 156 gives 156.
                if (lp != null && lp.width > 0) {
                    val h = if (lp.height > 0)
                        lp.height
                    else
                        (iv.aspectRatio * iv.width).toInt()

                    iv.setImageUrlWith("http://wap.114so.cn/img/warning.png", lp.width, h)
                } else {
                    // 宽度未知时不指定尺寸直接加载
                    iv.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(iv.controller)
                            .setUri("http://wap.114so.cn/img/warning.png")
                            .setAutoPlayAnimations(true)
                            .build()
                }

                // The assigned string itself becomes the name text.
                tv.text = this
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.verticalLayout {
            layoutParams = RecyclerView.LayoutParams(120.dp, wrapContent)
            gravity = Gravity.CENTER_HORIZONTAL

            iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                // A zero fade duration shows the loaded image at once, with no cross-fade from the
                // placeholder.
                hierarchy.setFadeDuration(0)
                layoutParams = LinearLayout.LayoutParams(52.dp, 52.dp)
            }

            // Fixed-height spacers with zero width set the vertical gaps without taking horizontal
            // room.
            space().lparams(0, 14.dp)

            tv = textView {
                textSize = 12f
                textColor = c33
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }

            space().lparams(0, 10.dp)

            textView("+ 关注") {
                textColor = 0xff6060.opaque
                horizontalPadding = 8.dp
                textSize = 10f
                verticalPadding = 4.dp
                setBackgroundResource(R.drawable.bg_red_round_border)
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            }

            space().lparams(0, 40.dp)
        }
    }
}
