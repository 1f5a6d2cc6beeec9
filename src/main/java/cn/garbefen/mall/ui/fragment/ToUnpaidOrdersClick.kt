package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ToUnpaidOrdersClick(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Passes order index 1 to the fragment; the other order-tab click classes differ only here.
        ui.fragment.toOrder(1)
    }
}
