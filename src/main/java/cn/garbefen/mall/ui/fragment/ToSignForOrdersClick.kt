package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ToSignForOrdersClick(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Passes order index 3 (待签收), the highest index among the order-tab click classes.
        ui.fragment.toOrder(3)
    }
}
