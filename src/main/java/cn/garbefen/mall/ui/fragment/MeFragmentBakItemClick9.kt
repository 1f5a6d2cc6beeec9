/*
 * Turns a plain callback into an invoke taking a coroutine scope and nullable view, ignoring both
 * arguments.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

class MeFragmentBakItemClick9(private val title: String, private val extra: String, private val onClickListener: () -> Unit) {
    operator fun invoke(scope: CoroutineScope, view: View?) {
        onClickListener.invoke()
    }
}
