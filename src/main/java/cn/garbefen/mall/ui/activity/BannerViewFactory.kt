/*
 * Creates one full-size SimpleDraweeView for each banner page from its image URL string and loads
 * it through Fresco. Tapping a page opens ImageViewerActivity with the whole image list, starting
 * at that page's position.
 */
package cn.garbefen.mall.ui.activity

import android.widget.FrameLayout
import android.view.ViewGroup

import cn.garbefen.mall.util.ext.setImageUrlWith

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

import ezy.ui.view.BannerView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent

internal class BannerViewFactory(
        private val ankoContext: AnkoContext<GoodsDetailActivity>,
        private val mui: GoodsDetailActivity.MUI
    ) : BannerView.ViewFactory<String> {

        override fun create(data: String?, position: Int, view: ViewGroup): SimpleDraweeView {

            val imageView = SimpleDraweeView(view.context)
            imageView.layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

            val lp = imageView.layoutParams
            // The params set just above use matchParent, which is negative, so width > 0 is false
            // here. The else branch then builds a plain Fresco controller with animation autoplay.
            if (lp != null && lp.width > 0 && data != null) {
                val imageHeight = if (lp.height > 0) lp.height else (imageView.aspectRatio * imageView.width).toInt()

                imageView.setImageUrlWith(data, lp.width, imageHeight)

            } else {
                imageView.controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.controller)
                    .setUri(data)
                    .setAutoPlayAnimations(true)
                    .build()
            }

            imageView.setOnClickListener {
                // The list is read from mui.data when the page is clicked, not from this page's
                // data argument, so it reflects whatever detail is loaded at that time.
                mui.data?.let { data ->
                    ImageViewerActivity.start(data.imgs.map { it.goods_image }.toTypedArray(), position)
                }
            }

            return imageView
        }
    }
