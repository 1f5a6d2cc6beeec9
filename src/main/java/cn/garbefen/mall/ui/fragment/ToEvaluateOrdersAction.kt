/*
 * Click action that calls the fragment's toOrder with the fixed argument 5, whatever view was
 * clicked.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

class ToEvaluateOrdersAction(private val ui: MeFragmentBak.MeFragmentUI): suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        ui.fragment.toOrder(5)
    }
}
