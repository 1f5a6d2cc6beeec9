/*
 * Shows one advertisement image that is handed to onAdvClick when tapped. createView builds the
 * image view and fixes the pixel size w by h used for every image request. The data setter reloads
 * the image at that size, so the size reflects the screen only after createView has run.
 */
package cn.garbefen.mall.ui.component

import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.onAdvClick
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.wrapContent

class BaseAdvItemUI(private val mAspectRatio: Float? = null, private val mWidth: Int = matchParent, private val mHeight: Int = wrapContent) : AbsAnkoComponent<AdvCommon> {

    /**
     * Nullable so data can be set before createView; the load is then skipped and createView loads
     * the image from data instead.
     */
    private var iv: SimpleDraweeView? = null

    private var w: Int = mWidth
    private var h: Int = mHeight

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {

        ankoView({ SimpleDraweeView(it) }, theme = 0) {
            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
            hierarchy.setFadeDuration(0)

            if (mAspectRatio != null) {
                aspectRatio = mAspectRatio
            }
            layoutParams = ViewGroup.LayoutParams(mWidth, mHeight)

            iv = this

            // 宽度不是具体数值时，按屏幕宽度和宽高比计算图片尺寸
            if (w <= 0) {
                // E.g. a 1080-wide screen with ratio 2 gives 1080 by 540; without a ratio the
                // image is requested square.
                w = UiUtils.screenWidth()
                h = (w / (mAspectRatio ?: 1f)).toInt()
            }

            setImageUrlWithResizing(data?.adv_pic, ResizeOptions.forDimensions(w, h))

            onClick {
                onAdvClick(data)
            }
        }

    }

    /**
     * GONE also takes the image out of layout, so it leaves no empty space.
     */
    fun visibleOrGone(visible: Boolean) {
        iv?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override var data: AdvCommon? = null
        set(value) {
            field = value
            field?.let {
                iv?.setImageUrlWithResizing(it.adv_pic, ResizeOptions.forDimensions(w, h))
            }
        }


}
