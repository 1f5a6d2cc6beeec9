/*
 * Adapts a plain click callback into a suspending operator that takes a coroutine scope and a
 * nullable view.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

class MeFragmentBakItemLambda11(private val title: String, private val extra: String, private val onClickListener: () -> Unit) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // Runs the callback directly in the caller's coroutine, so invoke returns as soon as it
        // finishes.
        onClickListener()
    }
}
