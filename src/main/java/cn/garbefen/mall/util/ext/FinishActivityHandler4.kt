/*
 * Calling this object with a coroutine scope and an optional view closes the activity it was built
 * with.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler4(private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity) {
    /**
     * The suspend modifier restricts this call to coroutines or other suspend functions.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
