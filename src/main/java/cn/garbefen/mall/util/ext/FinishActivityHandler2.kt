/*
 * Keeps an activity and finishes it each time the instance is invoked as a suspending function.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler2 (private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity){
    /**
     * Calls finish() on the activity passed to the constructor; the view may be null.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?){
        act.finish()
    }
}
