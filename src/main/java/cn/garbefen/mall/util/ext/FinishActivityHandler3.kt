/*
 * Stores an activity with a title, an icon id and a view callback, and finishes the activity on
 * invoke.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

internal class FinishActivityHandler3(private val title: String, private val act: Activity, private val btnIcon: Int, private val l: (View?) -> Unit) {
    /**
     * Suspend operator, so callers run handler(scope, view) inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
