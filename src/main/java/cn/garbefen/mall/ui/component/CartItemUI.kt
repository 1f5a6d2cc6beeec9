/*
 * Binds a CartItem to the image, text views and button that AbsOrderItemUI provides. The item's
 * gid drives the image scale type, the button's visibility and where clicks lead.
 */
package cn.garbefen.mall.ui.component

import android.view.View

import cn.garbefen.mall.model.CartItem
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.ui.activity.OrderConfirmActivity
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWithResizing

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.ResizeOptions

class CartItemUI : AbsOrderItemUI<CartItem>() {
  override var data: CartItem? = null
    set(value) {
      field = value
      if (value != null) {
        // Decodes into a square two-fifths of the screen width; on a 1080px screen that is 432px.
        img.setImageUrlWithResizing(value.img, ResizeOptions.forSquareSize(UiUtils.screenWidth() * 2 / 5))
        img.hierarchy.apply {
          // Only a null gid uses CENTER_INSIDE; any non-null gid, even zero or negative, crops.
          if (value.gid == null) {
            setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
          } else {
            setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
          }
        }
        tvBrand.text = value.brand_name
        tvName.text = value.goods_name
        tvPrice.text = value.goods_rent
        btn.text = "立即享用"
        val gid = value.gid
        // Only a positive gid shows the button. INVISIBLE keeps its space in the layout.
        if (gid != null && gid > 0) {
          btn.visibility = View.VISIBLE
        } else {
          btn.visibility = View.INVISIBLE
        }
      }
    }

  override fun onBtnClicked() {
    // The order screen opens only when UIM.checkUser() returns true.
    if (UIM.checkUser()) {
      data?.gid?.let {
        if (it > 0) OrderConfirmActivity.start(it)
      }
    }
  }

  override fun onClicked() {
    // Tapping the item needs no user check, but it still needs a positive gid.
    data?.gid?.let {
      if (it > 0) GoodsDetailActivity.start(it)
    }
  }
}
