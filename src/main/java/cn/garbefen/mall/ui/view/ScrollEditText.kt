package cn.garbefen.mall.ui.view

import android.content.Context
import android.view.MotionEvent
import android.widget.EditText

/**
 * An EditText that scrolls its own text inside a scroll view: while a finger is on it and it has
 * text to scroll, the parents don't take the touch.
 */
class ScrollEditText(context: Context) : EditText(context) {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (canScrollVertically(1) || canScrollVertically(-1)) {
            val up = event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL
            parent?.requestDisallowInterceptTouchEvent(!up)
        }
        return super.onTouchEvent(event)
    }
}
