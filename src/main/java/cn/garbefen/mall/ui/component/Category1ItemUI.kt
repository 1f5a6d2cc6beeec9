/*
 * Builds one home-list card in code: an image across the top, then a row with a brand, name and
 * price column beside a fixed purchase button. createView must run before data is assigned,
 * because the data setter writes straight into the lateinit views that createView fills. Each
 * assignment of data reloads the image through Fresco and overwrites the three texts. A null
 * assignment is stored but leaves the views showing whatever they held before.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.model.HomeItem
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.*

class Category1ItemUI : AbsAnkoComponent<HomeItem> {

    private lateinit var ivImg: SimpleDraweeView
    private lateinit var tvBrand: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPrice: TextView

    override var data: HomeItem? = null
        set(value) {
            field = value
            if (value != null) {
                val imgUrl = value.img
                val layoutParams = ivImg.layoutParams
                // createView gives the image a width of matchParent (-1), so this plain-controller
                // branch is taken unless the layout params are later replaced with a positive
                // width. Reusing the old controller lets Fresco recycle it instead of building a
                // fresh one per bind.
                if (layoutParams == null || layoutParams.width <= 0 || imgUrl == null) {
                    ivImg.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(ivImg.controller)
                            .setUri(imgUrl)
                            .setAutoPlayAnimations(true)
                            .build()
                }
                else {
                    // A fixed positive height wins; otherwise height comes from the view's
                    // measured width, not the params width, times its aspect ratio. For example,
                    // width 300 and ratio 0.75 give 225.
                    val height = if (layoutParams.height > 0) {
                        layoutParams.height
                    }
                    else {
                        (ivImg.width * ivImg.aspectRatio).toInt()
                    }
                    ivImg.setImageUrlWith(imgUrl, layoutParams.width, height)
                }
                // These fields are bound without null checks.
                tvName.text = value.goods_name
                tvBrand.text = value.brand_name
                tvPrice.text = value.goods_marketprice
            }
        }

    @SuppressLint("SetTextI18n")
    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.verticalLayout {
            ivImg = simpleDraweeView {
                // A fade duration of 0 makes each image appear at once, with no fade-in.
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
            }.lparams(matchParent, wrapContent) {
                horizontalMargin = 4.dp
                verticalMargin = 4.dp
            }

            linearLayout {
                verticalLayout {
                    // These initial texts stay on screen until data is first assigned.
                    tvBrand = textView("LV") {
                        textColor = Color.BLACK
                    }

                    tvName = textView("手拿包") {
                        textColor = c66
                    }

                    tvPrice = textView("¥45 / 天") {
                        // opaque sets the alpha byte to fully opaque, so the colour is drawn
                        // solid.
                        textColor = 0x8d5939.opaque
                    }
                }.lparams(width = 0, height = wrapContent, weight = 1f)

                // No click handler is attached here, so the button only shows its label.
                textView("抢购  >") {
                    setBackgroundResource(R.drawable.bg_btn_order_home)
                    textColor = Color.WHITE
                    verticalPadding = 4.dp
                    horizontalPadding = 8.dp
                }.lparams(wrapContent, wrapContent) {
                    margin = 8.dp
                    gravity = Gravity.BOTTOM
                }
            }
        }
    }
}
