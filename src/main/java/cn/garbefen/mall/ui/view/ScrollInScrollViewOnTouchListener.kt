package cn.garbefen.mall.ui.view

import android.view.MotionEvent
import android.view.View
import cn.garbefen.mall.ui.fragment.IPagerAdapter

/**
 * Lets a sideways list scroll inside a vertical scroll view: a mostly sideways drag keeps the
 * parents from taking the touch. When the finger lifts, the pager's paging check runs again.
 */
class ScrollInScrollViewOnTouchListener(private val pager: IPagerAdapter) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE ->
                v.parent?.requestDisallowInterceptTouchEvent(Math.abs(event.x - downX) > Math.abs(event.y - downY))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v.parent?.requestDisallowInterceptTouchEvent(false)
                pager.recheckCurrentPage()
            }
        }
        return false
    }
}
