// Stand-in for leochuan's CenterSnapHelper: when a ViewPagerLayoutManager list stops scrolling, it glides
// on until the nearest item sits in the centre.
package com.leochuan

import android.support.v7.widget.RecyclerView

class CenterSnapHelper {
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                val lm = rv.layoutManager as? ViewPagerLayoutManager ?: return
                val d = if (newState == RecyclerView.SCROLL_STATE_IDLE) lm.snapDistance() else 0
                if (d != 0) if (lm.canScrollHorizontally()) rv.smoothScrollBy(d, 0) else rv.smoothScrollBy(0, d)
            }
        })
    }
}
