package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

/* Click handler of a menu item with extra text: runs the item's listener. */
class MeFragmentUIItemInlinedLambda8 constructor(private val title: String, private val extra: String, private val onClickListener: () -> Unit) {

    /**
     * The listener is not a suspend function, so invoke returns only once it has finished.
     */
    suspend fun CoroutineScope.invoke(view: View?) {
        onClickListener()
    }
}
