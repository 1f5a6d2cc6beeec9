/*
 * Shows a coupon image, loaded from a drawable resource id that the Coupon supplies, inside a
 * vertical layout. createView has to run before data is assigned, because the setter writes into
 * iv.
 */
package cn.garbefen.mall.ui.component

import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.model.local.Coupon
import cn.garbefen.mall.util.ext.simpleDraweeView

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.verticalLayout

class CouponItemUI : AbsAnkoComponent<Coupon> {

    private lateinit var iv: SimpleDraweeView

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {

        verticalLayout {

            simpleDraweeView {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
            }.let { iv = it }

        }
    }

    override var data: Coupon? = null
        set(value) {
            field = value

            // Assigning null leaves the previous coupon image in place.
            value?.let {
                // UriUtil turns the resource id into a resource URI that Fresco can load, the old
                // controller is passed in so it can be reused, and autoplay starts any animated
                // image.
                iv.setController(Fresco.newDraweeControllerBuilder()
                        .apply { oldController = iv.controller }
                        .setUri(UriUtil.getUriForResourceId(it.getImgRes()))
                        .setAutoPlayAnimations(true)
                        .build())
            }
        }

}
