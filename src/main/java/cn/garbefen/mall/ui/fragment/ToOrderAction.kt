/*
 * Calls the fragment's toOrder(0) on click, but only after UIM.checkUser() returns true; a false
 * result leaves the screen as it is.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

class ToOrderAction(
    private val ui: MeFragment.MeFragmentUI,
    private val context: AnkoContext<*>
) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            ui.fragment.toOrder(0)
        }
    }
}
