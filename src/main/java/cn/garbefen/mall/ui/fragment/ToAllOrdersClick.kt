package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ToAllOrdersClick(private val ui: MeFragmentBak.MeFragmentUI):
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Passes order index 0 (全部); ToUnpaidOrdersClick, ToUnsentOrdersClick and
        // ToSignForOrdersClick pass 1, 2 and 3.
        ui.fragment.toOrder(0)
    }
}
