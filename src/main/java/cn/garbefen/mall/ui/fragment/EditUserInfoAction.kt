/*
 * Hands a Me-screen click straight to the fragment's editUserInfo, with no login check of its own.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.AnkoContext

class EditUserInfoAction(
    private val ui: MeFragment.MeFragmentUI,
    private val context: AnkoContext<*>
) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        ui.fragment.editUserInfo()
    }
}
