/*
 * Builds each banner page as a full-width Fresco image with a centred placeholder. The image loads
 * from the banner's img and is wired to BannerClickListener, so a tap reaches onAdvClick.
 */
package cn.garbefen.mall.ui.fragment

import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.model.TopBanner
import ezy.ui.view.BannerView
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWith
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

object BannerImageFactory : BannerView.ViewFactory<TopBanner> {
    override fun create(item: TopBanner, position: Int, container: ViewGroup): SimpleDraweeView {

        val imageView = SimpleDraweeView(container.context)
        imageView.layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        // Fresco derives height from width through this ratio, so the wrapContent height becomes
        // width / 1.3.
        imageView.aspectRatio = 1.3f
        imageView.hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)

        // The size hint is screen width by two thirds of it, e.g. 1080 by 720.
        imageView.setImageUrlWith(item.img, UiUtils.screenWidth(), UiUtils.screenWidth() * 2 / 3)
        imageView.setOnClickListener(BannerClickListener(item))
        return imageView
    }
}
