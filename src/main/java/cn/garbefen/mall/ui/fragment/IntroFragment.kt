/*
 * Shows one full-screen intro page whose image resource and page position come from the fragment
 * arguments that new sets. onCreateView builds the layout through the nested Anko component, which
 * reads img and position back from its owner fragment. The image loads through a Fresco controller
 * with animations autoplaying, and only the page at position 3 posts an IntroFinishEvent on RxBus
 * when tapped.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.IntroFinishEvent
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.simpleDraweeView

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.withArguments

class IntroFragment : BaseFragment() {

    private val ui = MUI()

    /**
     * Missing arguments give 0 through the null fallback, and Bundle.getInt also returns 0 for an
     * absent key.
     */
    private val img: Int
        get() = arguments?.getInt("img") ?: 0

    private val position: Int
        get() = arguments?.getInt("position") ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context falls back from act to the fragment context to globalContext, so a view is
        // built even without an attached activity.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    private class MUI : AnkoComponent<IntroFragment> {
        override fun createView(ui: AnkoContext<IntroFragment>) = with(ui) {
            relativeLayout {
                simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY
                    hierarchy.setPlaceholderImage(null)
                    // Passing the old controller lets Fresco reuse it rather than build a separate
                    // one.
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri( UriUtil.getUriForResourceId(owner.img) )
                            .setAutoPlayAnimations(true)
                            .build()
                    // Tapping the last intro page ends the intro
                    if (owner.position == 3)
                    // The braceless if guards only this call, so other pages get no click handler.
                    onClick { RxBus.post(IntroFinishEvent()) }
                }.lparams(width = matchParent, height = matchParent)
            }
        }
    }

    companion object {

        /**
         * These keys must match the ones the img and position getters read.
         */
        fun new( img: Int, position: Int): IntroFragment {
            return IntroFragment().withArguments(
                "img" to img,
                "position" to position
            )
        }
    }
}
