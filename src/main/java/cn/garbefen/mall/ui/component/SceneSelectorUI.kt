/*
 * Builds a horizontal row of equal-width picture cards, one per category tag, in which at most one
 * card is checked and tapping the checked card clears the selection. createView must run before
 * data is assigned, because the data setter fills the row that createView stores in flexbox. The
 * chosen index is kept in checkedPosition, and every change goes through priSetPosition, which
 * passes the new index, or -1 for none, to the optional listener. setPosition selects by
 * simulating a click, so it follows the same toggle path as a tap.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.model.CategoryTag
import cn.garbefen.mall.ui.view.CheckableCardView
import cn.garbefen.mall.ui.view.CheckableLayout
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setImageUrlWith

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.withAlpha
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class SceneSelectorUI(private val onCheckedChangeListener: ((id: Int) -> Unit)? = null) : AbsAnkoComponent<List<CategoryTag>> {
    override var data: List<CategoryTag>? = null
        set(value) {
            field = value
            // Null data is stored, but the cards already shown stay in place.
            value ?: return
            // checkedPosition is not reset here, so a still-valid old index is shown checked again
            // in the new list.
            flexbox.removeAllViews()
            with(flexbox) {
                value.forEachIndexed { i, it ->
                    ankoView({ ctx -> CheckableLayout(ctx) }, theme = 0) {
                        scene(it.tag_pic, it.tag_name)
                        this.isChecked = i == checkedPosition
                        onClick {
                            // A second tap on the checked card unchecks it and reports -1 to the
                            // listener.
                            if (checkedPosition == i) {
                                priSetPosition(-1)
                                isChecked = false
                            } else {
                                // The previous card is found by child index, which relies on child
                                // order matching list order.
                                if (checkedPosition != -1) {
                                    (flexbox.getChildAt(checkedPosition) as? CheckableLayout)?.isChecked = false
                                }
                                isChecked = true
                                priSetPosition(i)
                            }
                        }
                    }.lparams(width = 0, height = wrapContent, weight = 1F)
                }
            }
        }

    private lateinit var flexbox: _LinearLayout

    var checkedPosition: Int = -1

    fun setPosition(value: Int) {
        // A missing list or an index outside 0 until size is ignored. Because this clicks the
        // card, calling it with the index already checked unchecks it: with checkedPosition 2,
        // setPosition(2) reports -1.
        if (data == null || value < 0 || data!!.size <= value) return
        flexbox.getChildAt(value).performClick()
    }

    fun priSetPosition(value: Int) {
        checkedPosition = value
        onCheckedChangeListener?.invoke(value)
    }

    /**
     * Adds one card to the receiver, layering the image, the title strip and the overlay inside
     * it. The init block runs last, after those three layers are added.
     */
    private inline fun CheckableLayout.scene(img: String?, title: String?, init: () -> Unit = {}): CheckableCardView =
            ankoView({ CheckableCardView(it) }, theme = 0) {
                radius = 8.dpf
                cardElevation = 0f

                ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    // Fresco reads this as width divided by height, so a card 300 px wide gets an
                    // image about 220 px tall.
                    aspectRatio = 1.3636364f
                    // Request a resized image only when the target size is already known
                    val lp = layoutParams
                    if (lp != null && lp.width > 0 && img != null) {
                        setImageUrlWith(img, lp.width, if (lp.height > 0) lp.height else (aspectRatio * width).toInt())
                    } else {
                        // Otherwise the URI is loaded at full size, reusing the old controller and
                        // auto-playing animated images.
                        controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(controller)
                                .setUri(img)
                                .setAutoPlayAnimations(true)
                                .build()
                    }
                }.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                textView {
                    // Gives a translucent black strip behind the title, and its layout params pin
                    // it to the bottom of the card.
                    backgroundColor = 0.withAlpha(100)
                    textColor = Color.WHITE
                    textSize = 12f
                    gravity = Gravity.CENTER
                    verticalPadding = 2.dp
                    text = title
                }.layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                    gravity = Gravity.BOTTOM
                }
                // The overlay is added last, so it is drawn above both the image and the title.
                imageView(R.drawable.bg_scene).layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

                init()
            }.apply {
                // The 4 dp side margins add to the row's 8 dp padding, leaving 12 dp between the
                // outer cards and the row edges.
                layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                    horizontalMargin = 4.dp
                }
            }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        linearLayout {
            // Kept for the data setter and setPosition, which fail with an uninitialized lateinit
            // if they run before this.
            flexbox = this
            verticalPadding = 8.dp
            horizontalPadding = 8.dp
        }
    }

}
