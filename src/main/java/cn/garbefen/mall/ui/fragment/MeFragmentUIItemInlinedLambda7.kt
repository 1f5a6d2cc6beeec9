package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/* Click handler of a menu item: runs the item's listener. */
class MeFragmentUIItemInlinedLambda7 constructor(private val title: String, private val onClickListener: () -> Unit) {

    /**
     * onClickListener is a plain function, so it finishes before invoke returns.
     */
    suspend fun CoroutineScope.invoke(view: View?) {
        onClickListener()
    }
}
