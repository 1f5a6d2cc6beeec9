/*
 * Shows the package selection dialog from the Me screen once UIM.checkUser() passes, and does
 * nothing otherwise.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

class ShowPackageDialogAction(
    private val ui: MeFragment.MeFragmentUI,
    private val context: AnkoContext<*>
) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            // Uses the owner's child fragment manager under tag "sel"; the cast throws if the
            // owner is not a MeFragment.
            SelectPackageDialogFragment().show(
                (context.owner as MeFragment).childFragmentManager,
                "sel"
            )
        }
    }
}
