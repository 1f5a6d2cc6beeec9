/*
 * Click handler, callable as a (CoroutineScope, View?) function, that calls toLogin on the
 * fragment held by ui.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ToLoginClick(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        ui.fragment.toLogin()
    }
}
