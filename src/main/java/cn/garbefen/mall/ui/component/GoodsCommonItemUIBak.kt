/*
 * Builds a card for one GoodsCommon in a RecyclerView: an image above a brand, name and price
 * column, with an order button beside the column, all made with Anko DSL calls. createView must
 * run first because it fills the lateinit view fields. Assigning data then calls bind, which loads
 * the image and copies the text fields. Both click handlers read gid from whatever data holds at
 * click time.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class GoodsCommonItemUIBak : AbsAnkoComponent<GoodsCommon> {
    /**
     * Setting this before createView makes bind touch uninitialised lateinit views and throw.
     * Setting null leaves the views showing the previous item.
     */
    override var data: GoodsCommon? = null
        set(value) { field = value; bind(value) }

    private lateinit var ivImg: SimpleDraweeView
    private lateinit var tvBrand: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPrice: TextView

    @SuppressLint("SetTextI18n")
    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            cardView {
                // RecyclerView.LayoutParams because the card is the item root handed to a
                // RecyclerView.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent).apply { margin = 4.dp }

                verticalLayout {
                    setOnClickListener {
                        data?.gid?.let { GoodsDetailActivity.start(it.toInt()) }
                    }

                    ivImg = simpleDraweeView {
                        // Fresco derives the height from the width with this ratio, which gives
                        // the wrapContent height below a value.
                        setAspectRatio(2f / 3)
                        hierarchy.setPlaceholderImage(R.mipmap.img_placeholder,  ScalingUtils.ScaleType.CENTER_INSIDE)
                        // With a zero fade duration the loaded image replaces the placeholder with
                        // no fade animation.
                        hierarchy.fadeDuration = 0
                    }.lparams(matchParent, wrapContent) {
                        horizontalMargin = 4.dp
                        verticalMargin = 4.dp
                    }

                    linearLayout {
                        // Zero width with weight 1 lets this column take all the width left after
                        // the gap and the button, so the name is ellipsized rather than pushing
                        // the button out.
                        verticalLayout {
                            tvBrand = textView("LV") { textColor = Color.BLACK }

                            tvName = textView("手拿包") {
                                textColor = c66
                                singleLine = true
                                ellipsize = TextUtils.TruncateAt.END
                            }

                            tvPrice = textView("¥45 / 天") {
                                this.textColor = 0x8d5939.opaque
                            }
                        }.lparams(width = 0, weight = 1f)

                        space().lparams(4.dp, 0, 0f)

                        textView("立即享用") {
                            backgroundResource = R.drawable.bg_btn_order_home
                            textColor = Color.WHITE
                            horizontalPadding = 8.dp
                            verticalPadding = 4.dp
                            setOnClickListener {
                                // The order screen opens only when UIM.checkUser() returns true
                                // and gid is non-null.
                                if (UIM.checkUser()) data?.gid?.let { OrderConfirmActivity.start(it.toInt()) }
                            }
                        }.lparams {
                            gravity = Gravity.BOTTOM
                        }

                    }
                }
            }
        }
    }

    private fun bind(value: GoodsCommon?) {

        if (null != value) {
            ivImg.run {
                val img = value.img
                val layoutParams = layoutParams
                // The sized load runs only with a positive params width and a non-null URL. This
                // view's lparams use matchParent, a negative constant, so with them the else
                // branch is taken.
                if (layoutParams != null && layoutParams.width > 0 && img != null) {
                    // With no fixed height, the height is the view's current width times the
                    // aspect ratio, e.g. width 300 × 2/3 = 200.
                    val height: Int = if (layoutParams.height > 0)
                        layoutParams.height
                    else
                        (aspectRatio * width).toInt()
                    setImageUrlWith(img, layoutParams.width, height)
                } else {
                    // Passing the old controller lets Fresco reuse it. A null img also reaches
                    // this branch.
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(img)
                            .setAutoPlayAnimations(true)
                            .build()
                }
            }

            tvName.text = value.goods_name
            tvBrand.text = value.brand_name
            // goods_rent is shown as it is, without the currency and per-day text the placeholder
            // has.
            tvPrice.text = value.goods_rent
        }
    }
}
