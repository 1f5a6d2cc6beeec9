/*
 * Builds a selectable bank-card row for a RecyclerView: a card image at half the screen width
 * inside a CheckableLinearLayout, with a flexible space filling the rest. A click posts the
 * current CardModel as a sticky RxBus event. The data setter loads the card image, using a sized
 * request when the image's layout width is known and a plain Fresco controller otherwise.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.CardModel
import cn.garbefen.mall.model.CardModelSelectedEvent
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWith
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.wrapContent

class BankItemUI() : AbsAnkoComponent<CardModel> {

    private lateinit var root: CheckableLinearLayout
    private lateinit var iv: SimpleDraweeView


    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {

        ankoView({ CheckableLinearLayout(it) }, theme = 0) {
            setBackgroundResource(R.drawable.bg_ripple_fff)
            padding = horizontalPaddingCommon

            iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.setFadeDuration(0)
                // Fixes height from width (width over height); the data setter reuses this ratio
                // to size the image request.
                aspectRatio = 5.4651165f

            }.lparams(width = UiUtils.screenWidth() / 2, height = wrapContent)

            space().lparams(width = 0, height = 0, weight = 1f)

            root = this
            // RecyclerView.LayoutParams make the row span the list's width when used as an item
            // view.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

            onClick {
                // data is read at click time, so the event carries the card bound last, which may
                // be null.
                RxBus.postSticky(CardModelSelectedEvent(data))
            }
        }

    }

    /**
     * 布局宽度已知时按布局尺寸加载图片，否则直接交给 Fresco 加载
     */
    override var data: CardModel? = null
        set(value) {
            field = value
            field?.let {

                val cart_img = it.cart_img

                iv.layoutParams.let {

                    // Falls back to a plain controller when there are no layout params, when the
                    // width is matchParent or wrapContent (both negative), or when there is no
                    // image URL.
                    if (it == null || it.width <= 0 || cart_img == null) {
                        iv.controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(iv.controller)
                                .setUri(cart_img)
                                .setAutoPlayAnimations(true)
                                .build()

                    } else {
                        val width = it.width
                        // A non-positive height, as with wrapContent here, is derived from the
                        // layout width and the view's aspect ratio (width over height).
                        val height = if (it.height > 0) it.height else (width / iv.aspectRatio).toInt()

                        iv.setImageUrlWith(cart_img, width, height)
                    }
                }
            }

        }

}
