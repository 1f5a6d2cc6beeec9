// Stand-in for ViewPagerLayoutManager (com.leochuan, leochuan/ViewPagerLayoutManager): lays items out in a
// row like pages, item i at i * setInterval() from the centred one; a subclass styles each item from its
// offset to the centre. Reports the page that settles in the centre.
package com.leochuan

import android.content.Context
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.roundToInt

abstract class ViewPagerLayoutManager(context: Context, private val orientation: Int, reverseLayout: Boolean) : RecyclerView.LayoutManager() {
    companion object {
        const val HORIZONTAL = OrientationHelper.HORIZONTAL
    }

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }

    protected var mDecoratedMeasurement = 0
    protected var mSpaceMain = 0
    protected var mOrientationHelper: OrientationHelper = OrientationHelper.createOrientationHelper(this, orientation)
    private var measurementInOther = 0
    private val direction = if (reverseLayout) -1 else 1
    private var offset = 0f // scrolled distance, in units of item offsets: page p is centred at p * interval
    private var interval = 0f
    private var shrinkSpace = 0
    private var distanceToBottom = 0
    private var maxVisibleItemCount = -1
    private var listener: OnPageChangeListener? = null
    private var lastSelected = -1

    /** Pitch between the starts of neighbouring items, in px. */
    protected abstract fun setInterval(): Float

    /** Styles an item laid out [targetOffset] px from the centred position. */
    protected abstract fun setItemViewProperty(itemView: View, targetOffset: Float)

    /** Finger px needed to move the items by one px. */
    protected open fun getDistanceRatio(): Float = 1f

    /** Items are laid out only where they start at least this far inside each edge. */
    fun setShrinkSpace(space: Int) { shrinkSpace = space; requestLayout() }

    /** Space kept free below the items (in the other axis). */
    fun setDistanceToBottom(distance: Int) { distanceToBottom = distance; requestLayout() }

    /** At most this many items nearest the centre are laid out; -1 for all that fit. */
    fun setMaxVisibleItemCount(count: Int) { maxVisibleItemCount = count; requestLayout() }

    fun setOnPageChangeListener(listener: OnPageChangeListener) { this.listener = listener }

    val currentPosition: Int
        get() = if (itemCount == 0 || interval == 0f) 0 else (offset / interval).roundToInt().coerceIn(0, itemCount - 1)

    private val maxOffset get() = (itemCount - 1).coerceAtLeast(0) * interval
    private val horizontal get() = orientation == HORIZONTAL

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    override fun isAutoMeasureEnabled() = true
    override fun canScrollHorizontally() = horizontal
    override fun canScrollVertically() = !horizontal

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) return
        val probe = recycler.getViewForPosition(0)
        addView(probe)
        measureChildWithMargins(probe, 0, 0)
        mDecoratedMeasurement = mOrientationHelper.getDecoratedMeasurement(probe)
        measurementInOther = mOrientationHelper.getDecoratedMeasurementInOther(probe)
        detachAndScrapView(probe, recycler)
        mSpaceMain = (mOrientationHelper.totalSpace - mDecoratedMeasurement) / 2
        interval = setInterval()
        offset = offset.coerceIn(0f, maxOffset)
        fill(recycler)
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val other = if (horizontal) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        val otherStart = (if (horizontal) paddingTop else paddingLeft) + ((other - measurementInOther - distanceToBottom) / 2).coerceAtLeast(0)
        val cur = currentPosition
        val shown = (0 until itemCount).filter {
            val start = mSpaceMain + (it * interval - offset) * direction
            start + mDecoratedMeasurement > shrinkSpace && start < mOrientationHelper.totalSpace - shrinkSpace
        }.sortedBy { abs(it - cur) }.let { if (maxVisibleItemCount >= 0) it.take(maxVisibleItemCount) else it }
        // The centred item is added last, so it is drawn over its neighbours.
        for (i in shown.reversed()) {
            val v = recycler.getViewForPosition(i)
            addView(v)
            measureChildWithMargins(v, 0, 0)
            val target = (i * interval - offset) * direction
            val start = mOrientationHelper.startAfterPadding + mSpaceMain + target.toInt()
            if (horizontal) layoutDecoratedWithMargins(v, start, otherStart, start + mDecoratedMeasurement, otherStart + measurementInOther)
            else layoutDecoratedWithMargins(v, otherStart, start, otherStart + measurementInOther, start + mDecoratedMeasurement)
            setItemViewProperty(v, target)
        }
        recycler.scrapList.map { it.itemView }.forEach { recycler.recycleView(it) }
    }

    private fun scrollBy(d: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0 || d == 0) return 0
        val ratio = getDistanceRatio()
        val wanted = d / ratio * direction
        val next = (offset + wanted).coerceIn(0f, maxOffset)
        val moved = next - offset
        offset = next
        fill(recycler)
        return if (moved == wanted) d else (moved * ratio * direction).toInt()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?) = if (horizontal) scrollBy(dx, recycler) else 0
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?) = if (horizontal) 0 else scrollBy(dy, recycler)

    override fun scrollToPosition(position: Int) {
        offset = position * interval
        requestLayout()
    }

    /** Finger px that bring [position] to the centre. */
    private fun distanceTo(position: Int) = ((position * interval - offset) * getDistanceRatio() * direction).toInt()

    internal fun snapDistance() = distanceTo(currentPosition)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (itemCount == 0) return
        val d = distanceTo(position.coerceIn(0, itemCount - 1))
        if (horizontal) recyclerView.smoothScrollBy(d, 0) else recyclerView.smoothScrollBy(0, d)
    }

    override fun onScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE && currentPosition != lastSelected) {
            lastSelected = currentPosition
            listener?.onPageSelected(lastSelected)
        }
    }
}
