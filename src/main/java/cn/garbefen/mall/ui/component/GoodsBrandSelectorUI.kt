/*
 * Lays out brand logos as a wrapping flexbox grid, rebuilding every cell whenever data is set.
 * createView must run before data is assigned, since the setter writes into the flexbox it stores.
 * The setter works out how many cells fit in a row and pads the final row with null entries. Those
 * entries render as invisible cells, so every row spaces out the same way. Each visible cell opens
 * that brand's detail screen.
 */
package cn.garbefen.mall.ui.component

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.model.GoodsBrand
import cn.garbefen.mall.ui.activity.BrandDetailActivity
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.internals.AnkoInternals

class GoodsBrandSelectorUI : AbsAnkoComponent<List<GoodsBrand>> {
    override var data: List<GoodsBrand>? = null
        set(value) {
            field = value
            value?.let { items ->
                with(flexbox) {
                    // Old cells are cleared first, so assigning data again replaces the grid
                    // instead of appending to it.
                    removeAllViews()
                    // Each cell takes 72dp: 64dp wide plus 4dp margin on each side. The 16dp is
                    // the flexbox's 8dp horizontal padding on both sides. E.g. a 360dp screen
                    // gives 344 / 72 = 4 cells per row after integer division.
                    val perRow = (UiUtils.screenWidth() - 16.dp) / 72.dp
                    // Pad the last row with invisible cells so it lines up with the rows above
                    val blanks = (items.size % perRow).let { if (it == 0) 0 else perRow - it }
                    L.w("i: $perRow, n: $blanks")

                    // Example: 10 brands with 4 per row leave 10 % 4 = 2, so 2 nulls are added for
                    // 12 cells. SPACE_BETWEEN then spreads the last row like the full ones.
                    @Suppress("USELESS_CAST")
                    items.plus(arrayOfNulls<GoodsBrand>(blanks) as Array<GoodsBrand?>).forEach { brand ->
                        val manager: ViewManager = this
                        // The cell is created and later added through AnkoInternals, the same
                        // calls the Anko DSL makes, with the flexbox as its parent.
                        val view = SimpleDraweeView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0))
                        view.apply {
                            hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                            hierarchy.setFadeDuration(0)
                            hierarchy.roundingParams = RoundingParams
                                    .fromCornersRadius(1.dpf)
                                    .setBorder(c66, 2f)
                            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                            val url = brand?.brand_pic
                            setImageUrlWithResizing(url, ResizeOptions.forDimensions(64.dp, 32.dp))
                            // Padding cells also get the listener, but a null brand makes the
                            // click do nothing.
                            setOnClickListener {
                                brand?.let { BrandDetailActivity.start(it.brand_id, it.brand_name) }
                            }
                            layoutParams = FlexboxLayout.LayoutParams(64.dp, 32.dp).apply {
                                horizontalMargin = 4.dp
                                verticalMargin = 6.dp
                            }
                            // Padding cells and brands without a brand_id stay INVISIBLE, so they
                            // still take their 64x32dp plus margins and keep the columns aligned.
                            visibility = if (brand?.brand_id != null) View.VISIBLE else View.INVISIBLE
                        }
                        AnkoInternals.addView(manager, view)
                    }
                }
            }
        }

    /**
     * Assigned only in createView; setting data before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var flexbox: FlexboxLayout

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        val manager: ViewManager = ui
        val layout = FlexboxLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0)).apply {
            // Wrapping lets cells flow onto new rows, and SPACE_BETWEEN pushes each row's first
            // and last cells to the edges.
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.SPACE_BETWEEN
            verticalPadding = 8.dp
            horizontalPadding = 8.dp
        }
        AnkoInternals.addView(manager, layout)
        this.flexbox = layout
        return flexbox
    }
}
