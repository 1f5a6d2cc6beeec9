/*
 * Shows an order's state in a horizontal row, with a title and a small description stacked on the
 * left and an image on the right. The image starts out as the finish-state mipmap. Assigning data
 * replaces both texts and loads value.img through Fresco as a local resource URI. createView must
 * run first, because the setter writes to lateinit views set there.
 */
package cn.garbefen.mall.ui.component

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.model.OrderStateLocal
import cn.garbefen.mall.util.ext.getDp

import com.facebook.common.util.UriUtil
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

class OrderDetailStateUI : AbsAnkoComponent<OrderStateLocal> {
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: TextView
    private lateinit var iv: SimpleDraweeView

    /**
     * 设置Data
     */
    override var data: OrderStateLocal?
        get() = null
        set(value) {
            // A null value leaves the current title, description and image as they are.
            if (value != null) {
                tvTitle.text = value.title
                tvDesc.text = value.desc
                // Passing the old controller lets Fresco reuse it, and autoplay starts any
                // animation in the resource.
                iv.controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(iv.controller)
                        .setUri(UriUtil.getUriForResourceId(value.img))
                        .setAutoPlayAnimations(true)
                        .build()
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            linearLayout {
                horizontalPadding = getDp(48)
                verticalPadding = getDp(24)
                verticalLayout {
                    gravity = Gravity.CENTER
                    tvTitle = textView {
                        textSize = 15F
                        textColor = c33
                    }.lparams(wrapContent, wrapContent)

                    // This is a fixed 12dp vertical gap between title and description.
                    space().lparams(0, getDp(12), 0F)

                    tvDesc = textView {
                        textSize = 9F
                        textColor = c66
                    }.lparams(wrapContent, wrapContent)
                }.lparams(wrapContent, matchParent)

                // This weight-1 spacer takes all free width, which pushes the image to the right
                // edge.
                space().lparams(0, 0, weight = 1F)

                iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    // The placeholder shows while an image loads, and a fade duration of 0 shows
                    // images straight away.
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    // Height is width divided by this ratio: with the 120dp width set below,
                    // height is about 73.6dp.
                    aspectRatio = 1.630137F
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(UriUtil.getUriForResourceId(R.mipmap.img_order_state_finish))
                            .setAutoPlayAnimations(true)
                            .build()

                }.lparams(getDp(120), wrapContent)
            }
        }
    }
}
