/*
 * Shows the package selection dialog on click once UIM.checkUser() returns true, exactly as
 * ShowPackageDialogAction does.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

class ShowPackageDialogAltAction(
    private val ui: MeFragment.MeFragmentUI,
    private val context: AnkoContext<*>
) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            // The dialog is shown through the owning MeFragment's child fragment manager with tag
            // "sel", so the owner must be a MeFragment.
            SelectPackageDialogFragment().show(
                (context.owner as MeFragment).childFragmentManager,
                "sel"
            )
        }
    }
}
