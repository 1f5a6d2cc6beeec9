/*
 * Adds a checked flag to a CardView. setChecked stores the flag and refreshes the drawable state,
 * onCreateDrawableState turns it into state_checked, and addView makes every added child mirror
 * that state.
 */
package cn.garbefen.mall.ui.view

import android.content.Context
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable

/**
 * A card with a checked state: it shows as state_checked, and its children take on its drawable
 * state.
 */
open class CheckableCardView(context: Context) : CardView(context), Checkable {
    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // An unchanged value returns early, so no drawable refresh is done.
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() = setChecked(!checked)

    /**
     * One extra slot is requested; the first zero entry is that unused slot, and state_checked
     * fills it.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray =
            super.onCreateDrawableState(extraSpace + 1).also { if (checked) it[it.indexOf(0)] = android.R.attr.state_checked }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        child.isDuplicateParentStateEnabled = true
        super.addView(child, index, params)
    }
}
