/*
 * Closes the activity it was given whenever this object is invoked with a coroutine scope and a
 * view.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler8(private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity) {
    /**
     * Suspend operator, so handler(scope, view) must be called inside a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
