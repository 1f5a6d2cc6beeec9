/*
 * Wraps an activity so that calling the wrapper from a coroutine closes that activity.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler7(private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity) {
    /**
     * Each call finishes the activity stored at construction, whatever view is passed.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
