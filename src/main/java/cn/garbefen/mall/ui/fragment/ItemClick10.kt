/*
 * Holds a title, an extra string and a callback, and handles a click by running that callback with
 * no check first.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ItemClick10(private val title: String,
                           private val extra: String,
                           private val onClickListener: () -> Unit) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        onClickListener()
    }

}
