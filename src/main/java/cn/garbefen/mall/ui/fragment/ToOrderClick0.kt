package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ToOrderClick0(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Passes order index 0; ToOrderClick1 to ToOrderClick3 pass 1, 2 and 3.
        ui.fragment.toOrder(0)
    }
}
