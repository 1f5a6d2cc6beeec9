/*
 * Keeps an activity and finishes it when this instance is called with a coroutine scope and a
 * view.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler6(private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity) {
    /**
     * Being an operator, the object is called directly as handler(scope, view) from a coroutine.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
