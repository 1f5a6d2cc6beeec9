/*
 * Adapts a lambda to the adapter's load-more listener, running it on both show and click.
 */
package cn.garbefen.mall.util

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class OnLoadMoreListenerWrapper(val l: () -> Unit) : RecyclerArrayAdapter.OnMoreListener {
    override fun onMoreShow() {
        l()
    }

    override fun onMoreClick() {
        l()
    }
}
