/*
 * Builds one Anko row for a goods item on the order confirmation screen: a 60dp image, a one-line
 * name and a per-day rent price. createView must run before data is assigned, because the data
 * setter writes into the lateinit views that createView creates. Assigning null hides the row. A
 * non-null item fills the texts and loads the image. Tapping the row passes the current item's gid
 * to GoodsDetailActivity.start.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.OrderPreviewGoodsItem
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderConfirmGoodsItemUI : AbsAnkoComponent<OrderPreviewGoodsItem> {
    private lateinit var root: View
    private lateinit var ivGoods: SimpleDraweeView
    private lateinit var tvGoodsName: TextView
    private lateinit var tvPrice: TextView

    override var data: OrderPreviewGoodsItem? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so a null item takes no space. The views keep whatever
            // text and image they last showed.
            root.visibility = if (value != null) View.VISIBLE else View.GONE
            value?.let {
                tvGoodsName.text = it.goods_name
                ivGoods.run {
                    val lp = layoutParams
                    val imageUrl = it.goods_image
                    // The image gets 60dp by 60dp lparams in createView, so a positive width is
                    // the usual case. A null URL goes to the controller branch with a null URI.
                    if (lp != null && lp.width > 0 && imageUrl != null) {
                        val w = lp.width
                        // A non-positive height such as wrap_content (-2) falls back to
                        // aspectRatio times the current width. For example, 1.0 × 180px gives 180,
                        // but before layout the width is 0, which gives 0.
                        val h = if (lp.height > 0) {
                            lp.height
                        } else {
                            (ivGoods.aspectRatio * ivGoods.width).toInt()
                        }
                        setImageUrlWith(imageUrl, w, h)
                    } else {
                        // Passing the old controller lets Fresco reuse it instead of building a
                        // new one on every rebind.
                        controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(ivGoods.controller)
                                .setUri(imageUrl)
                                .setAutoPlayAnimations(true)
                                .build()
                    }
                }
                tvPrice.text = "¥ ${it.goods_rent} / 天"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        linearLayout {
            root = this
            gravity = Gravity.CENTER_VERTICAL
            verticalPadding = 8.dp
            horizontalPadding = horizontalPaddingCommon

            ivGoods = ankoView({ SimpleDraweeView(it) }, 0) {
                hierarchy.run {
                    setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    // A zero fade makes images appear immediately when the row is rebound.
                    fadeDuration = 0
                }
            }.lparams(60.dp, 60.dp)
            space { }.lparams(12.dp, 0, 0f)
            verticalLayout {
                tvGoodsName = textView {
                    textColor = c33
                    textSize = 13f
                    singleLineTruncateAtEnd()
                }
                space { }.lparams(0, 6.dp, 0f)
                tvPrice = textView {
                    textSize = 13f
                }.lparams()
            }.lparams(width = 0, height = wrapContent, weight = 1f)
            // The handler reads data at tap time, so it follows the latest item. A null item or
            // null gid does nothing.
            onClick {
                data?.gid?.let { GoodsDetailActivity.start(it) }
            }
            // Fills the parent's width, with the row's height wrapping its content.
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        }
    }
}
