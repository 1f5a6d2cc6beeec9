/*
 * Handles a click by running the callback given at construction; the invoke operator lets callers
 * write the instance like a function call.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class ItemClick2(private val title: String,
                          private val onClickListener: () -> Unit) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        onClickListener()
    }

}
