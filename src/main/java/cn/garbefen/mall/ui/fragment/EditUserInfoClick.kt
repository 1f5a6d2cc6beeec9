/*
 * Click handler taking a coroutine scope and view, ignoring both, and forwarding to the fragment's
 * editUserInfo.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class EditUserInfoClick(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        ui.fragment.editUserInfo()
    }
}
