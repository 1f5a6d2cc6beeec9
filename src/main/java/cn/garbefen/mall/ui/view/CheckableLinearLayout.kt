package cn.garbefen.mall.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import org.jetbrains.anko._LinearLayout

/**
 * An Anko linear layout (so `lparams` works inside it) with a checked state: it shows as
 * state_checked, and its children take on its drawable state.
 */
open class CheckableLinearLayout(context: Context) : _LinearLayout(context), Checkable {
    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() = setChecked(!checked)

    override fun onCreateDrawableState(extraSpace: Int): IntArray =
            super.onCreateDrawableState(extraSpace + 1).also { if (checked) it[it.indexOf(0)] = android.R.attr.state_checked }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        child.isDuplicateParentStateEnabled = true
        super.addView(child, index, params)
    }
}
