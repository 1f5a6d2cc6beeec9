package cn.garbefen.mall.ui.component

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Gives a child of a linear layout its size, plus what init sets on its LinearLayout.LayoutParams
 * (weight, margins). Returns the view.
 */
fun <T : View> T.lparam(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                        init: LinearLayout.LayoutParams.() -> Unit = {}): T {
    layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
    return this
}
