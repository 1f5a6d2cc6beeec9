/*
 * Shows a wrapping row of text chips built from a string list and tracks at most one checked chip.
 * createView must run first, because it sets the lateinit flexbox that the data setter and
 * setPosition use. Assigning data rebuilds every chip. Clicking a chip either unchecks it or moves
 * the check from the old chip to it. Both paths go through priSetPosition, which stores the index
 * and calls the listener, and setPosition simulates a click so it follows the same toggle rules.
 */
package cn.garbefen.mall.ui.component

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.ui.view.CheckableLayout
import cn.garbefen.mall.util.ext.dp

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class TextSelectorUI(private val onCheckedChangeListener: ((Int) -> Unit)? = null) : AbsAnkoComponent<List<String>> {

    override var data: List<String>? = null
        set(value) {
            field = value
            // A null list leaves the existing chips in place; only a non-null list clears them and
            // builds new ones.
            value?.also { d ->
                flexbox.removeAllViews()
                d.forEachIndexed { index, s ->
                    flexbox.ankoView({ CheckableLayout(it) }, 0) {
                        textView(s) {
                            textSize = 12f
                            verticalPadding = 4.dp
                            horizontalPadding = 8.dp
                            setTextColor(ContextCompat.getColorStateList(context, R.color.color_text_selector))
                        }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                            verticalMargin = 2.dp
                            horizontalMargin = 8.dp
                        }
                        // checkedPosition is kept across a rebuild, so the same index comes back
                        // checked in the new list.
                        isChecked = index == checkedPosition
                        onClick {
                            val chip = this@ankoView
                            if (checkedPosition == index) {
                                priSetPosition(-1)
                                chip.isChecked = false
                            } else {
                                // Chips are added in list order, so the child index equals the
                                // list index and the old chip can be found by checkedPosition.
                                if (checkedPosition != -1) {
                                    (flexbox.getChildAt(checkedPosition) as? CheckableLayout)?.isChecked = false
                                }
                                chip.isChecked = true
                                priSetPosition(index)
                            }
                        }
                    }
                }
            }
        }

    private lateinit var flexbox: FlexboxLayout

    /**
     * -1 means that no chip is checked.
     */
    var checkedPosition = -1

    @JvmName("setAnyData") fun setData(data: Any?) {
        this.data = data as List<String>?
    }

    fun setPosition(value: Int) {
        val list = data
        if (list != null && value >= 0 && value < list.size) {
            // Going through performClick reuses the toggle logic: with checkedPosition 2,
            // setPosition(2) unchecks that chip and reports -1 to the listener.
            flexbox.getChildAt(value).performClick()
        }
    }

    // Stores the position and notifies the listener
    fun priSetPosition(value: Int) {
        checkedPosition = value
        onCheckedChangeListener?.invoke(value)
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            ankoView({ FlexboxLayout(it) }, 0) {
                flexWrap = FlexWrap.WRAP
                verticalPadding = 8.dp
                horizontalPadding = 8.dp
            }.also { flexbox = it }
        }
    }
}
