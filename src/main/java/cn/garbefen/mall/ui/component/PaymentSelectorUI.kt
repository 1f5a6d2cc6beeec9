/*
 * Builds a vertical list of selectable payment-method rows in a FlexboxLayout and tracks which
 * single row is checked. createView has to run before data is assigned, because the data setter
 * writes into the flexbox it creates. Assigning data clears the old rows, adds one
 * CheckableLinearLayout per method in list order, and then clicks the first row through
 * setPosition. Each row's click handler unchecks the previously checked child by its index and
 * checks itself, so checkedPosition and the child index stay in step. Rows for disabled methods
 * never become checked.
 */
package cn.garbefen.mall.ui.component

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.local.PaymentMethod
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.ext.dp

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class PaymentSelectorUI: AbsAnkoComponent<List<PaymentMethod>> {
    /**
     * -1 means no row is checked; any other value is used directly as a child index of flexbox,
     * which holds only the rows, in the same order as data.
     */
    var checkedPosition = -1

    /**
     * Accessing this before createView throws UninitializedPropertyAccessException, and the data
     * setter reads it.
     */
    private lateinit var flexbox: FlexboxLayout

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        ui.apply {
            flexbox = ankoView({ FlexboxLayout(it) }, 0) {
                // COLUMN direction stacks the rows top to bottom, so child index equals list
                // index.
                flexDirection = FlexDirection.COLUMN
                horizontalPadding = 8.dp
            }
        }

        return flexbox
    }

    override var data: List<PaymentMethod>? = null
        set(value) {
            field = value
            if (value != null) {
                with(flexbox) {
                    // Removing the rows and resetting checkedPosition together keeps the stored
                    // index from pointing at a removed or different child.
                    removeAllViews()
                    checkedPosition = -1
                    value.forEachIndexed { index, method ->
                        ankoView({ CheckableLinearLayout(it) }, 0) {
                            // Disabled rows are only dimmed and still receive clicks; the click
                            // handler decides whether they can be selected.
                            alpha = if (method.enabled) 1f  else .5f
                            gravity = Gravity.CENTER_VERTICAL
                            backgroundResource = R.drawable.bg_ripple_fff
                            orientation = LinearLayout.HORIZONTAL
                            horizontalPadding = horizontalPaddingCommon
                            verticalPadding = 8.dp
                            imageView {
                                imageResource = method.icon
                            }.layoutParams = LinearLayout.LayoutParams(24.dp, 24.dp)
                            textView {
                                verticalPadding = 4.dp
                                horizontalPadding = 8.dp
                                textColor = c66
                                text = method.name
                            }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                                verticalMargin = 2.dp
                                horizontalMargin = 8.dp
                            }
                            // The zero-size space with weight 1 takes the leftover width, pushing
                            // the check icon to the right edge.
                            space {
                            }.layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
                            imageView {
                                padding = 2.dp
                                imageResource = R.drawable.ic_check_payment
                            }.layoutParams = LinearLayout.LayoutParams(24.dp, 24.dp)
                            onClick {
                                if (method.enabled) {
                                    // 修改
                                    if (checkedPosition != index) {
                                        // The -1 case is skipped because getChildAt(-1) returns
                                        // null, and the cast to CheckableLinearLayout would then
                                        // throw.
                                        if (checkedPosition != -1) {
                                            // 取消已选
                                            (flexbox.getChildAt(checkedPosition) as CheckableLinearLayout).isChecked =
                                                    false
                                        }
                                        // 选择现在
                                        isChecked = true
                                        // Tapping the row that is already checked changes nothing,
                                        // so a selection cannot be cleared by tapping it again.
                                        checkedPosition = index
                                    }
                                } else {
                                    // disabled methods cannot be selected
                                    method.type
                                }

                            }
                        }.layoutParams = FlexboxLayout.LayoutParams(matchParent, wrapContent)
                    }
                }

                // This preselects the first method. If that method is disabled, nothing is checked
                // and checkedPosition stays -1; for example, with [disabled A, B], nothing is
                // selected until B is tapped.
                setPosition(0)
            }
        }

    fun setPosition(value: Int) {
        // Out-of-range values are ignored; with 3 methods, 3 or -1 does nothing. performClick runs
        // the row's own handler, so the enabled check still applies.
        if (data != null && value >= 0 && value < data!!.size) {
            flexbox.getChildAt(value).performClick()
        }
    }
}
