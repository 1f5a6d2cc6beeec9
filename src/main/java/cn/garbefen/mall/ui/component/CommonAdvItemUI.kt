/*
 * Shows one advertisement image as a RecyclerView item with a fixed width, a height that follows
 * mRatio, and taps that go to onAdvClick. The default width of getDp(200) is computed when an
 * instance is built without a width. createView has to run before data is assigned, because the
 * setter uses iv.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.onAdvClick

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommonAdvItemUI(private val mRatio: Float,
                      private val mWidth: Int = getDp(200)) : AbsAnkoComponent<AdvCommon> {

    private lateinit var iv: SimpleDraweeView

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        simpleDraweeView {
            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
            hierarchy.fadeDuration = 0
            aspectRatio = mRatio
            // A positive mWidth set here sends every bind with a non-null adv_pic through the
            // sized branch below.
            layoutParams = RecyclerView.LayoutParams(mWidth, wrapContent)
            iv = this
            // The click reads data at tap time, so it passes null to onAdvClick if nothing is
            // bound yet.
            onClick { onAdvClick(data) }
        }
    }

    override var data: AdvCommon? = null
        set(value) {
            field = value

            // Assigning null leaves the last advertisement image on screen.
            value?.let {
                with(iv) {
                    when {
                        it.adv_pic != null && layoutParams != null && layoutParams.width > 0 -> {
                            val w = layoutParams.width
                            // The height is wrapContent, which is not positive, so h always comes
                            // from the ratio branch: the layout width over the ratio (width over
                            // height).
                            val h = if (layoutParams.height > 0) {
                                layoutParams.height
                            } else {
                                (w / aspectRatio).toInt()
                            }
                            // For example, a width of 400px with a ratio of 2.0 requests an image
                            // of 400 by 200.
                            setImageUrlWith(it.adv_pic, w, h)
                        }
                        else -> controller = Fresco.newDraweeControllerBuilder().apply {
                            oldController = controller
                            setUri(it.adv_pic)
                            autoPlayAnimations = true
                        }.build()
                    }
                }
            }
        }

}
