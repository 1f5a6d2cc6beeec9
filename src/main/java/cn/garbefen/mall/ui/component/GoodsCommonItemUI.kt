/*
 * Builds one product card with Anko and fills it whenever an item is assigned to data. createView
 * must run first, because the data setter writes into lateinit views that only createView assigns;
 * touching them earlier throws UninitializedPropertyAccessException. The setter loads the image,
 * shows the name with the brand in bold, the daily rent, the overseas and zero badges, and at most
 * two tags. Tapping the card opens the detail screen for gid. The order button opens order
 * confirmation only when UIM.checkUser() returns true and gid is not null.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.append
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView

class GoodsCommonItemUI : AbsAnkoComponent<GoodsCommon> {
    /**
     * Assigning null only stores it. The apply block is skipped, so the views keep showing the
     * previous item's content.
     */
    override var data: GoodsCommon? = null
        set(value) {
            field = value
            value?.apply {
                // 设置图片
                val img = img
                // A sized load happens only when the layout params have a positive width and img
                // is not null. With the matchParent width set in createView, lp.width is negative,
                // so the Fresco branch runs unless the params are changed elsewhere.
                val lp = iv.layoutParams
                if (lp != null && lp.width > 0 && img != null) {
                    // When no fixed height is set, the height comes from the view's aspect ratio.
                    // For example, an aspectRatio of 1.0 with a width of 300 gives 300.
                    val height = if (lp.height > 0) lp.height else (iv.aspectRatio * iv.width).toInt()
                    iv.setImageUrlWith(img, lp.width, height)
                } else
                    iv.controller = Fresco.newDraweeControllerBuilder().setOldController(iv.controller).setUri(img).setAutoPlayAnimations(true).build()
                // 设置名称
                tvName.text = SpannableStringBuilder().apply {
                    // A null brand becomes an empty bold span. Brand "A" with goods "B" renders as
                    // "A  B", with only "A" in bold.
                    append(brand_name ?: "", StyleSpan(Typeface.BOLD))
                    append("  ")
                    append(goods_name)
                }
                // 设置租金
                tvRent.text =
                        goods_rent?.run {
                            // Inside run, this@run is the non-null rent string. It is drawn 1.2
                            // times larger and then followed by the per-day suffix. A null rent
                            // clears the text to an empty string.
                            SpannableStringBuilder().apply {
                                append(this@run, RelativeSizeSpan(1.2f))
                                append("元/天")
                            }
                        } ?: ""
                // 海外
                if (isOverseas())
                    vOverseas.visibility = View.VISIBLE
                else
                    vOverseas.visibility = View.GONE
                // 0元购
                if (isZero())
                    vZero.visibility = View.VISIBLE
                else
                    vZero.visibility = View.GONE
                // 标签/////////////////////
                if (tag_goods.isNotEmpty()) {
                    // Only the first two entries of tag_goods are shown. With three tags, the
                    // third is ignored; with an empty list, both tag views are GONE.
                    tvTag1.visibility = View.VISIBLE
                    tvTag1.text = tag_goods.first().tag_name
                } else
                    tvTag1.visibility = View.GONE
                if (tag_goods.size > 1) {
                    tvTag2.visibility = View.VISIBLE
                    tvTag2.text = tag_goods[1].tag_name
                } else
                    tvTag2.visibility = View.GONE
            }
        }

    /**
     * All of these views are assigned inside createView and then rewritten by the data setter.
     */
    private lateinit var iv: SimpleDraweeView
    private lateinit var tvName: TextView
    private lateinit var tvTag1: TextView
    private lateinit var tvTag2: TextView
    private lateinit var tvRent: TextView
    private lateinit var vOverseas: View
    private lateinit var vZero: View

    @SuppressLint("SetTextI18n", "RtlHardcoded")
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        cardView {
            cardElevation = 2.dpf
            // The 4dp margin on every side leaves gaps between neighbouring cards in a grid or
            // list.
            layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply { margin = 4.dp }
            verticalLayout {
                padding = horizontalPaddingCommon
                // 图片
                iv = ankoView({ SimpleDraweeView(it) }, 0) {
                    // Until the image arrives, the placeholder is drawn centred without being
                    // stretched. A fadeDuration of 0 makes the real image appear at once.
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    // An aspect ratio of 1.0 makes the image square, with its height derived from
                    // the matchParent width.
                    aspectRatio = 1.0f
                }.lparams(matchParent, wrapContent)
                // 名称
                tvName = textView {
                    singleLineTruncateAtEnd()
                    textSize = 12f
                    textColor = c66
                }
                // 标签/////////////////////////
                linearLayout {
                    // tag1
                    tvTag1 = textView {
                        backgroundResource = R.drawable.bg_btn_accent_border_1
                        textColor = colorAccent
                        textSize = 8f
                        horizontalPadding = 4.dp
                        verticalPadding = 1.dp
                    }.lparams(wrapContent, wrapContent) {
                        horizontalMargin = 2.dp
                    }
                    // tag2
                    tvTag2 = textView {
                        backgroundResource = R.drawable.bg_btn_accent_border_1
                        textColor = colorAccent
                        textSize = 8f
                        horizontalPadding = 4.dp
                        verticalPadding = 1.dp
                    }.lparams(wrapContent, wrapContent) {
                        horizontalMargin = 2.dp
                    }
                    // tag3
                    textView("占位") {
                        backgroundResource = R.drawable.bg_btn_accent_border_1
                        textColor = colorAccent
                        textSize = 8f
                        visibility = View.INVISIBLE
                        horizontalPadding = 4.dp
                        verticalPadding = 1.dp
                    }.lparams(wrapContent, wrapContent) {
                        horizontalMargin = 2.dp
                    }
                }
                // 底层
                linearLayout {
                    // 出租
                    verticalLayout {
                        tvRent = textView {
                            textSize = 12f
                            textColor = colorAccent
                        }
                    }.lparams(0, wrapContent, 1f)
                    // 空间
                    space().lparams(4.dp, 0)
                    // 购买按钮
                    textView("立即享用") {
                        backgroundResource = R.drawable.bg_btn_order_home
                        textColor = Color.WHITE
                        textSize = 12f
                        verticalPadding = 2.dp
                        horizontalPadding = 4.dp
                        setOnClickListener {
                            // This is a clickable child, so its taps are handled here and do not
                            // also trigger the card's detail listener.
                            if (UIM.checkUser()) {
                                data?.gid?.run { OrderConfirmActivity.start(this) }
                            }
                        }
                    }.lparams(wrapContent, wrapContent){ gravity = Gravity.BOTTOM }
                }
            }
            // 海外
            vOverseas = textView("海外") {
                backgroundResource = R.drawable.bg_btn_accent_border_1
                textColor = colorAccent
                textSize = 8f
                horizontalPadding = 4.dp
                verticalPadding = 1.dp
            }.lparams(wrapContent, wrapContent) {
                margin = horizontalPaddingCommon
            }
            // 0元购
            vZero = frameLayout {
                // TRANSPARENT has zero RGB, so an alpha of 20 out of 255 gives a faint dark tint
                // over the whole card.
                backgroundColor = Color.TRANSPARENT.withAlpha(20)
                // At creation time data is usually still null, so the overlay starts GONE until
                // the setter decides its visibility.
                if (data?.isZero() == true)
                    visibility = View.VISIBLE
                else
                    visibility = View.GONE
                // 图标
                imageView {
                    setImageResource(R.mipmap.ic_zero)
                }.lparams(wrapContent, wrapContent) {
                    // The zero-price icon sits in the top-right corner of the full-card overlay.
                    gravity = Gravity.RIGHT
                }
            }.lparams(matchParent, matchParent)
            // 监听
            setOnClickListener {
                // A null data or gid makes the tap do nothing.
                data?.gid?.run { GoodsDetailActivity.start(this) }
            }
        }
    }
}
