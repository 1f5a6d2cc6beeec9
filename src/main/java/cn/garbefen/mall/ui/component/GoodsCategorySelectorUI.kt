/*
 * Shows categories as wrapping toggle chips and keeps the ids of the selected ones in `checked`.
 * createView must run before data is assigned, because the data setter adds chips to `flexbox`.
 * Assigning data rebuilds every chip from the current `checked` list. Tapping a chip adds or
 * removes its gc_id and then reports the whole list to the listener.
 */
package cn.garbefen.mall.ui.component

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.model.Category
import cn.garbefen.mall.ui.view.CheckableLayout
import cn.garbefen.mall.util.ext.getDp
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding

/**
 * 商品类别选择器 (复选)
 */
class GoodsCategorySelectorUI(
        private val onCheckedChangeListener: ((checked:List<Int>) -> Unit)? = null
) : AbsAnkoComponent<List<Category>> {

    /**
     * A null value leaves the existing chips as they are. A non-null value clears the flexbox and
     * adds one CheckableLayout per category, in list order.
     */
    override var data: List<Category>? = null
        set(value) {
            field = value
            if (value != null) {
                flexbox.removeAllViews()
                checkedPosition = -1
                value.forEach { category ->
                    flexbox.ankoView({ CheckableLayout(it) }, 0) {
                        textView(category.gc_name) {
                            textSize = 12f
                            verticalPadding = getDp(4)
                            horizontalPadding = getDp(8)
                            setTextColor(ContextCompat.getColorStateList(this.context, R.color.color_text_selector))
                        }.layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            verticalMargin = getDp(2)
                            horizontalMargin = getDp(8)
                        }

                        // The checked state comes from `checked` only when the list is built, so
                        // call setChecked before assigning data for the state to show.
                        isChecked = checked.contains(category.gc_id)
                        // Tapping toggles the id and its visual state together. For example, with
                        // checked [3], tapping the chip with gc_id 5 gives [3, 5] and a checked
                        // chip; tapping it again gives back [3].
                        onClick {
                            if(checked.contains(category.gc_id)) {
                                checked.remove(category.gc_id)
                                isChecked = false
                            }else {
                                checked.add(category.gc_id)
                                isChecked = true
                            }
                            notifyCheckedChanged()
                        }
                    }
                }
            }
        }

    var checkedPosition: Int = -1
    val checked = mutableListOf<Int>()
    private lateinit var flexbox: FlexboxLayout

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        flexbox = ui.ankoView({ FlexboxLayout(it) }, 0) {
            flexWrap = FlexWrap.WRAP
            verticalPadding = getDp(8)
            horizontalPadding = getDp(8)
        }
        return flexbox
    }

    /**
     * Child index equals data index because chips are added in list order. Out-of-range positions
     * or null data do nothing. performClick runs the toggle, so calling this twice with the same
     * position unchecks that chip.
     */
    fun setPosition(position: Int) {
        this.data?.let {
            if (position in 0 until it.size) {
                flexbox.getChildAt(position).performClick()
            }
        }
    }

    /**
     * Replaces the contents of the list without redrawing chips or notifying the listener.
     */
    fun setChecked(ids: List<Int>?) {
        checked.clear()
        if (ids != null) {
            checked.addAll(ids)
        }
    }

    /**
     * Hands over the live `checked` list itself, so later toggles also change the list the
     * listener holds.
     */
    internal fun notifyCheckedChanged() {
        onCheckedChangeListener?.invoke(checked)
    }
}
