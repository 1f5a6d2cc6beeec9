/*
 * A click handler that calls the owning fragment's toOrder with 5 through the held MeFragmentUI.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

class MeEvaluateOrdersClick constructor(private val ui: MeFragment.MeFragmentUI) {

    operator fun invoke(scope: CoroutineScope, view: View?) {
        ui.fragment.toOrder(5)
    }
}
