/*
 * Builds a goods card with a square image, a one-line name, two small lines of price and rent
 * text, an order button and an overseas badge. Subclasses fill those views through the protected
 * fields and supply the id that both taps use. A tap on the card opens the goods detail screen. A
 * tap on the button opens order confirmation only after UIM.checkUser() passes. Nothing here reads
 * data, so binding it to the views is left to subclasses. They may touch the fields only after
 * createView has run.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

abstract class AbsGoodsItemUI<T> : AbsAnkoComponent<T> {
  /**
   * All five fields are set only inside createView. Reading one before then throws
   * UninitializedPropertyAccessException.
   */
  protected lateinit var iv: SimpleDraweeView
  lateinit protected var tvName: TextView
  lateinit protected var tvPrice: TextView
  lateinit protected var tvRent: TextView
  lateinit protected var vOverseas: View


  override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
    cardView {
      cardElevation = 2.dpf
      layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
        margin = 4.dp
      }
      setContentPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
      verticalLayout {
        // A theme of 0 adds no theme override. With wrapContent height, aspectRatio 1.0 makes the
        // image as tall as it is wide. A fade of 0 swaps the placeholder for the image with no
        // fade.
        iv = ankoView({ SimpleDraweeView(it) }, 0) {
          hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
          hierarchy.setFadeDuration(0)
          aspectRatio = 1.0f
        }.lparams(width = matchParent, height = wrapContent)
        tvName = textView {
          singleLineTruncateAtEnd()
        }
        linearLayout {
          verticalLayout {
            tvPrice = textView {
              textSize = 12f
              textColor = c99
            }
            tvRent = textView {
              textSize = 12f
              textColor = colorAccent
            }
          }.layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1.0f)
          // Fixed 4dp gap between the text column and the button. Zero height keeps it from adding
          // to the row's height.
          space().layoutParams =
              LinearLayout.LayoutParams(4.dp, 0, 0.0f)
          textView {
            text = "立即享用"
            backgroundResource = R.drawable.bg_btn_order_home
            textColor = Color.WHITE
            textSize = 12f

            verticalPadding = 2.dp
            horizontalPadding = 4.dp
            // Nothing happens if the user check fails or gid() returns null.
            setOnClickListener {
              if (UIM.checkUser()) {
                gid()?.apply {
                  OrderConfirmActivity.start(this)
                }
              }
            }
          }.lparams {
            // Aligns the button with the bottom of the text column, beside the rent line.
            gravity = Gravity.BOTTOM
          }
        }
      }

      // CardView is a FrameLayout, so this badge is added after the content. It is drawn over the
      // image's top-left corner, inset by the margin.
      vOverseas = textView {
        text = "海外"
        backgroundResource = R.drawable.bg_btn_accent_border
        textColor = colorAccent
        textSize = 10f
        horizontalPadding = 4.dp
        verticalPadding = 1.dp
      }.lparams {
        margin = 2.dp
      }

      // The button handles its own clicks, so this card-wide listener fires only for taps
      // elsewhere on the card.
      setOnClickListener {
        gid()?.apply {
          GoodsDetailActivity.start(this)
        }
      }
    }
  }

  /**
   * Both click handlers use this id. Returning null turns both taps into no-ops.
   */
  abstract fun gid(): Int?
}
