/*
 * Builds one goods cell one third of the screen wide, showing a square image with title, brand and
 * daily rent beneath it, and opens the goods detail screen when tapped. Assigning data rebinds
 * every view. The image uses a size-hinted request when the layout params carry a positive width
 * and a URL is present; otherwise it uses a plain Fresco controller built from the previous one.
 * The setter writes to lateinit views, so createView must run before data is set. The click
 * handler reads data at tap time, so a reused cell opens whichever item it currently shows.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.HomeItemGoods
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import cn.garbefen.mall.util.ext.dp

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class HomeItemNewGoodsUI : AbsAnkoComponent<HomeItemGoods> {
    private lateinit var iv: SimpleDraweeView
    private lateinit var tvTitle: TextView
    private lateinit var tvBrand: TextView
    private lateinit var tvPrice: TextView

    override var data: HomeItemGoods? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            value?.run {
                val url = img
                val lp = iv.layoutParams
                // With the match-parent width set in createView, lp.width is -1, so unless the
                // params are replaced elsewhere this test fails and the unsized branch runs. A
                // null img also lands in that branch.
                if (lp != null && lp.width > 0 && url != null) {
                    // The fallback height comes from the measured width, which is 0 before layout;
                    // with aspectRatio 1 and a measured width of 344 px, the height is 344.
                    val h = if (lp.height > 0)
                        lp.height
                    else
                        (iv.aspectRatio * iv.width).toInt()

                    iv.setImageUrlWith(url, lp.width, h)
                } else {
                    // 宽度未知时不指定尺寸直接加载
                    iv.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(iv.controller)
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build()
                }

                tvBrand.text = brand_name
                tvTitle.text = goods_name
                // The unit suffix is appended to the rent text as given, so "5" is shown as
                // "5元/天".
                tvPrice.text = goods_rent + "元/天"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.verticalLayout {
            horizontalPadding = 8.dp

            iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.setFadeDuration(0)
                // Ratio 1 makes the image as tall as it is wide once its width is known, which
                // keeps it square.
                aspectRatio = 1f
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    horizontalMargin = 8.dp
                }
            }

            tvTitle = textView(data?.goods_name) {
                textColor = c33
                textSize = 12f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                singleLineTruncateAtEnd()
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }

            // Zero weight keeps each spacer at its fixed 8dp height instead of sharing leftover
            // space.
            space().lparams(0, 8.dp) {
                weight = 0f
            }

            tvBrand = textView(data?.brand_name) {
                textSize = 11f
                textColor = colorAccent
                singleLineTruncateAtEnd()
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }

            space().lparams(0, 8.dp) {
                weight = 0f
            }

            tvPrice = textView(data?.goods_rent + "元/天") {
                textSize = 11f
                textColor = colorAccent
                singleLineTruncateAtEnd()
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }

            space().lparams(0, 8.dp) {
                weight = 0f
            }

            // The width uses integer division of the screen width; for example, 1080 px gives 360
            // px per cell, so three cells span the screen.
            layoutParams = RecyclerView.LayoutParams(UiUtils.screenWidth() / 3, wrapContent)
            setOnClickListener {
                data?.run {
                    GoodsDetailActivity.start(gid)
                }
            }
        }
    }
}
