/*
 * Renders one brand row for a RecyclerView: a 52dp square Fresco image with a thin border, a gap,
 * then the brand name on a single truncated line. createView builds the views and stores the image
 * and text views in lateinit fields. The data setter fills those fields, so it must run only after
 * createView. The row's click handler reads the bound data at click time, so a recycled row opens
 * whichever brand it currently shows.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.BrandItem
import cn.garbefen.mall.ui.activity.BrandDetailActivity
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class BrandListItemUI : AbsAnkoComponent<BrandItem> {
  private lateinit var iv: SimpleDraweeView
  private lateinit var tv: TextView

  /**
   * A null value is stored but leaves the old image and name on screen, because the views are not
   * cleared.
   */
  override var data: BrandItem? = null
    set(value) {
      field = value
      if (value != null) {
        value.run {
          val url = brand_pic_square
          var lp = iv.layoutParams
          // With no usable width or no URL, the image loads through a plain controller at full
          // size. Passing the old controller lets Fresco reuse it when the row is recycled.
          if (lp == null || lp.width <= 0 || url == null) {
            iv.controller = Fresco.newDraweeControllerBuilder()
              .setOldController(iv.controller)
              .setUri(url).setAutoPlayAnimations(true).build()
          } else {
            // Falls back to the aspect ratio times the view's current width only when the params
            // give no positive height. With the 52dp params set below, the image is requested at
            // 52dp × 52dp.
            var h = if (lp.height > 0) lp.height else (iv.aspectRatio * iv.width).toInt()
            iv.setImageUrlWith(url, lp.width, h)
          }

          tv.text = brand_name
        }
      }
    }

  override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
    linearLayout {
      verticalPadding = 8.dp
      horizontalPadding = horizontalPaddingCommon
      gravity = Gravity.CENTER_VERTICAL
      iv = ankoView({ SimpleDraweeView(it) }, 0) {
        hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
        hierarchy.fadeDuration = 0
        // A zero corner radius keeps the corners square, so this only adds a 1dp border in colour
        // cee.
        hierarchy.roundingParams = RoundingParams.fromCornersRadius(0f).setBorder(cee, 1.dpf)
      }.lparams {
        width = 52.dp
        height = 52.dp
        horizontalMargin = 12.dp
      }
      // The spacer adds another 12dp after the image's 12dp side margin, so the name starts 24dp
      // after the image.
      space().lparams(12.dp, 0, 0f)
      tv = textView {
        textColor = c66
        textSize = 14f
        singleLineTruncateAtEnd()
      }

      onClick {
        // If no brand is bound, the click does nothing.
        data?.let { BrandDetailActivity.start(it.brand_id, it.brand_name) }
      }
      // RecyclerView params are used because this linear layout is the item view that the adapter
      // places in the list.
      layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
    }
  }
}
