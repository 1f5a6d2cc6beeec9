/*
 * Adapts a Kotlin lambda to SwipeRefreshLayout's listener, running it on each pull-to-refresh.
 */
package cn.garbefen.mall.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout

class RefreshListener(private val function: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        function.invoke()
    }

}
