/*
 * Builds a RecyclerView row for one HistoryItem: a square image above single-line brand, name and
 * price texts, ending in a 12dp gap. createView must run before data is assigned, because the
 * setter calls bind, which writes into the lateinit views. A null value leaves the views
 * unchanged. Tapping anywhere on the row opens goods detail for the current item's gid.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.local.HistoryItem
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class HistoryItemUI : AbsAnkoComponent<HistoryItem> {
    override var data: HistoryItem? = null
        set(value) { field = value; bind(value) }

    private lateinit var iv: SimpleDraweeView
    private lateinit var tvBrand: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPrice: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            backgroundResource = R.drawable.bg_ripple_icon

            iv = simpleDraweeView {
                // A ratio of 1 makes the image's height equal to its width.
                setAspectRatio(1f)
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder,  ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
            }.lparams(matchParent, wrapContent) {
                horizontalMargin = 4.dp
            }


            // These literal texts are placeholders that bind overwrites.
            tvBrand = textView("LV") {
                textColor = c33
                horizontalPadding = 4.dp
                textSize = 12f
                singleLineTruncateAtEnd()
            }

            tvName = textView("手拿包") {
                horizontalPadding = 4.dp
                textSize = 12f
                textColor = c99
                singleLineTruncateAtEnd()
            }

            tvPrice = textView("¥48/天") {
                textColor = colorAccent
                textSize = 12f
                horizontalPadding = 4.dp
                singleLineTruncateAtEnd()
            }

            // This space is zero wide and 12dp high, so it only adds room below the price.
            space().lparams(0, 12.dp, 0f)

            setOnClickListener {
                // data is read at click time, so a recycled row opens the item it was last bound
                // to. Nothing happens while data is null.
                data?.let { GoodsDetailActivity.start(it.gid) }
            }

        }
    }

    /**
     * The lint check is suppressed because the price text is built by string concatenation.
     */
    @SuppressLint("SetTextI18n")
    private fun bind(value: HistoryItem?) {
        if (null != value) {
            // Fresco decodes the image resized to a square a quarter of the screen width on each
            // side, e.g. 1080 gives 270, whatever the row's actual width.
            iv.setImageUrlWithResizing(value.goods_image, ResizeOptions.forSquareSize(UiUtils.screenWidth / 4))
            tvBrand.text = value.brand_name
            tvName.text = value.goods_name
            // For example, a goods_rent of 48 becomes ¥48/天.
            tvPrice.text = "¥${value.goods_rent}/天"
        }
    }

}
