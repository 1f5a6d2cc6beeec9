/*
 * Builds one home-feed list card with Anko. The card has an image, a one-line brand-and-name
 * title, a rent price, a market price and an order button, plus an overseas badge over its
 * top-start corner. createView must run before data is assigned, because the setter writes into
 * the lateinit views that createView fills in. Both click handlers read data only when tapped, so
 * they act on whichever item was bound last.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.C99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.HomeItem
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class HomeItemUI : AbsAnkoComponent<HomeItem> {
    private lateinit var ivImg: SimpleDraweeView
    private lateinit var vOverseas: View
    private lateinit var tvName: TextView
    private lateinit var tvPrice: TextView
    private lateinit var tvMarketPrice: TextView

    override var data: HomeItem? = null
        /**
         * Assigning null stores null but leaves the views showing the previous item's contents.
         */
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value != null) {
                // Only a value of exactly 1 shows the badge; any other value hides it and frees
                // its space.
                if (value.is_overseas == 1) {
                    vOverseas.visibility = View.VISIBLE
                } else {
                    vOverseas.visibility = View.GONE
                }
                // The decode size is the screen width by width*270/690, multiplied before the
                // integer division; for example, 1080 gives 291600/690 = 422. The ratio 690:270
                // equals the view's 230:90 aspect ratio, so the image is decoded at the size it is
                // shown.
                ivImg.setImageUrlWithResizing(value.img, ResizeOptions.forDimensions(
                        UiUtils.screenWidth(), UiUtils.screenWidth() * 270 / 690))
                tvName.text = value.goods_name
                // The brand is shown in bold brackets before the goods name.
                tvName.text = Html.fromHtml("<b>[${value.brand_name}]</b> ${value.goods_name}")
                // The rent is shown with a per-day suffix, and the market price below it is shown
                // plainly.
                tvPrice.text = "¥ ${value.goods_rent} / 天"
                tvMarketPrice.text = "¥ ${value.goods_marketprice}"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View =
            with(ui) {
                frameLayout {
                    verticalLayout {
                        setOnClickListener {
                            onItemClick()
                        }
                        backgroundColor = Color.WHITE
                        ivImg = ankoView({ SimpleDraweeView(it) }, 0) {
                            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                            hierarchy.fadeDuration = 0
                            // The height is derived from the match-parent width at 23:9, so a
                            // 1080-pixel-wide card gets an image about 422 pixels tall.
                            aspectRatio = 230f / 90f
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            verticalMargin = 10.dp
                        }

                        tvName = textView {
                            // This is placeholder text that the data setter replaces on every
                            // non-null bind.
                            text = Html.fromHtml("<b>[]</b> 2017")
                            singleLineTruncateAtEnd()
                            horizontalPadding = 12.dp
                        }

                        linearLayout {
                            horizontalPadding = 12.dp
                            gravity = Gravity.CENTER_VERTICAL
                            tvPrice = textView("¥45 / 天") {
                                // opaque sets the alpha to full, so the 24-bit literal becomes a
                                // visible colour.
                                textColor = 0x8D5939.opaque
                                textSize = 15f
                            }
                            space().lparams(width = 8.dp, height = wrapContent)
                            tvMarketPrice = textView {
                                textColor = C99
                                textSize = 13f
                            }
                            space().lparams(width = 8.dp, height = wrapContent)
                            // This zero-sized space has weight 1, so it takes up all the leftover
                            // width and pushes the order button to the row's end.
                            space().lparams(width = 0, height = 0, weight = 1f)
                            textView("抢购  >") {
                                backgroundResource = R.drawable.bg_btn_order_home
                                textColor = Color.WHITE
                                verticalPadding = 4.dp
                                horizontalPadding = 8.dp
                                setOnClickListener {
                                    // An order starts only when UIM.checkUser() returns true;
                                    // nothing happens if data or its gid is null.
                                    if (UIM.checkUser()) {
                                        data?.gid?.let {
                                            OrderConfirmActivity.start(it)
                                        }
                                    }
                                }
                            }.lparams(width = wrapContent, height = wrapContent) { margin = 8.dp }
                        }
                    }.lparams(width = matchParent, height = wrapContent)

                    // This view is added after the vertical layout, so the FrameLayout draws it on
                    // top of the card.
                    vOverseas = textView("海外") {
                        backgroundResource = R.drawable.bg_btn_accent_border_1
                        textColor = colorAccent
                        textSize = 8f
                        horizontalPadding = 4.dp
                        verticalPadding = 1.dp
                    }.lparams(width = wrapContent, height = wrapContent) { margin = 8.dp }

                    // The root uses RecyclerView.LayoutParams so it can serve as a list item's
                    // view with full width and wrapped height.
                    layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
                }
            }

    /**
     * Tapping anywhere on the card outside the order button ends here; it does nothing until an
     * item with a gid is bound.
     */
    private fun onItemClick() {
        data?.gid?.let {
            GoodsDetailActivity.start(it)
        }
    }
}
