/*
 * Draws a column of text rows and turns vertical drags into steps of currentItem. current is the
 * middle row and scroll is the drag offset. onTouchEvent moves scroll and steps current, onDraw
 * places each row from both values, and onMeasure sizes the view for visibleItems rows.
 */
package cn.garbefen.mall.ui.view.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import cn.garbefen.mall.ui.view.wheel.adapters.ArrayWheelAdapter

/**
 * A column of items from [viewAdapter], the current one in the middle. Dragging moves through the
 * items; each change of [currentItem] tells the changing listeners (wheel, old item, new item).
 */
class WheelView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 16 * density; textAlign = Paint.Align.CENTER }
    /**
     * Each row is twice the font spacing high, so it follows the text size.
     */
    private val itemHeight get() = paint.fontSpacing * 2
    private val listeners = ArrayList<(WheelView, Int, Int) -> Unit>()
    private var visibleItems = 5
    private var current = 0
    private var scroll = 0f
    private var lastY = 0f
    /**
     * Zero with no adapter, which makes every currentItem set a no-op.
     */
    private val count get() = viewAdapter?.items?.size ?: 0

    var viewAdapter: ArrayWheelAdapter<*>? = null
        set(value) {
            field = value
            // Keeps current a valid index without telling listeners: current 7 with 3 new items
            // becomes 2, and no items gives 0.
            current = current.coerceIn(0, (count - 1).coerceAtLeast(0))
            scroll = 0f
            requestLayout()
            invalidate()
        }

    /** Setting an item in range tells the listeners, even when it is already the current one. */
    var currentItem: Int
        get() = current
        set(value) {
            // With no items the range is empty, so every value is ignored.
            if (value !in 0 until count) return
            val old = current
            current = value
            invalidate()
            listeners.forEach { it(this, old, value) }
        }

    fun setVisibleItems(count: Int) {
        visibleItems = count
        requestLayout()
    }

    fun addChangingListener(listener: (WheelView, Int, Int) -> Unit) {
        listeners += listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. fontSpacing 20 px gives itemHeight 40, so 5 rows need 200 px plus padding.
        val h = (itemHeight * visibleItems).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val items = viewAdapter?.items ?: return
        val centre = height / 2f
        // Rows that fit between the centre and one edge, plus one, so rows that are only partly
        // shown are drawn too.
        val half = (centre / itemHeight).toInt() + 1
        for (i in (current - half).coerceAtLeast(0)..(current + half).coerceAtMost(items.size - 1)) {
            val y = centre + (i - current) * itemHeight + scroll
            paint.color = if (i == current) Color.BLACK else Color.GRAY
            canvas.drawText(items[i].toString(), width / 2f, y - (paint.ascent() + paint.descent()) / 2, paint)
        }
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, centre - itemHeight / 2, width.toFloat(), centre - itemHeight / 2, paint)
        canvas.drawLine(0f, centre + itemHeight / 2, width.toFloat(), centre + itemHeight / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                scroll += event.y - lastY
                lastY = event.y
                // Half an item's drag steps to the neighbouring item; the ends stop the drag.
                while (scroll > itemHeight / 2 && current > 0) { scroll -= itemHeight; currentItem = current - 1 }
                // Mirrors the loop above: with itemHeight 40, scroll -50 at item 3 becomes -10 at
                // item 4.
                while (scroll < -itemHeight / 2 && current < count - 1) { scroll += itemHeight; currentItem = current + 1 }
                // At the first or last item the loops stop, so this caps the offset at half a row.
                scroll = scroll.coerceIn(-itemHeight / 2, itemHeight / 2)
            }
            else -> scroll = 0f
        }
        invalidate()
        return true
    }
}
