// Stand-in for WaveSideBar (com.gjiazhe:wavesidebar): a column of index letters at one side of the view;
// touching it reports the letter under the finger, which bulges out by up to maxOffset.
package com.gjiazhe.wavesidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * This stub has only a Context constructor, unlike WaveSideBar, which also takes an AttributeSet.
 * So this stub cannot be inflated from a layout XML file, and its colour, size, side and offset
 * are set only through its setters.
 */
class WaveSideBar(context: Context) : View(context) {
    fun interface OnSelectIndexItemListener {
        fun onSelectIndexItem(index: String)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textAlign = Paint.Align.CENTER }
    private var items: Array<out String> = emptyArray()
    private var position = 0 // 0: right side, 1: left side
    private var maxOffset = 0
    private var selected = -1
    private var listener: OnSelectIndexItemListener? = null

    fun setTextColor(color: Int) { paint.color = color; invalidate() }
    fun setTextSize(size: Float) { paint.textSize = size; invalidate() }
    fun setPosition(position: Int) { this.position = position; invalidate() }
    fun setMaxOffset(offset: Int) { maxOffset = offset; invalidate() }
    fun setIndexItems(vararg items: String) { this.items = items; invalidate() }
    fun setOnSelectIndexItemListener(listener: OnSelectIndexItemListener) { this.listener = listener }

    private val itemHeight get() = paint.fontSpacing
    private val columnWidth get() = items.maxOfOrNull { paint.measureText(it) } ?: 0f
    private val top get() = (height - itemHeight * items.size) / 2
    private val columnX get() = if (position == 0) width - columnWidth / 2 else columnWidth / 2

    override fun onDraw(canvas: Canvas) {
        items.forEachIndexed { i, s ->
            // The touched letter moves out by maxOffset, its neighbours by less.
            val shift = if (selected < 0) 0f else maxOffset * maxOf(0f, 1 - Math.abs(i - selected) / 3f)
            val x = columnX + if (position == 0) -shift else shift
            canvas.drawText(s, x, top + itemHeight * (i + 1) - paint.descent(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val inColumn = if (position == 0) event.x >= width - columnWidth else event.x <= columnWidth
            if (!inColumn || items.isEmpty()) return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val i = ((event.y - top) / itemHeight).toInt().coerceIn(0, items.size - 1)
                if (i != selected) {
                    selected = i
                    listener?.onSelectIndexItem(items[i])
                }
            }
            else -> selected = -1
        }
        invalidate()
        return true
    }
}
