/*
 * Closes the activity passed to the constructor whenever the object is called like a suspend
 * function.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

internal class FinishActivityHandler5(private val tv: Ref.ObjectRef<TextView>, private val title: String, private val act: Activity) {
    /**
     * finish() runs on the stored activity; the view argument is allowed to be null.
     */
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }

}
