/*
 * Function object that calls the given fragment's onRefresh each time it is invoked.
 */
package cn.garbefen.mall.ui.fragment

class OnRefreshAction(private val fragment: HomeHomeNewFragment) : () -> Unit {
    override fun invoke() {
        fragment.onRefresh()
    }
}
