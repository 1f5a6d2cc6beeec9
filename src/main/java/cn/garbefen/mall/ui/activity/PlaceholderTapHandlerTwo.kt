/*
 * Same no-op shape as PlaceholderTapHandlerOne: a suspending (View?) handler whose invoke returns
 * at once.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

class PlaceholderTapHandlerTwo : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        // Does nothing on tap.
    }
}
