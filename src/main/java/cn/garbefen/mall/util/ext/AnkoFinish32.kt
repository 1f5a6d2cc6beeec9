/*
 * Closes the activity it holds when invoked as a two-argument function of a coroutine scope and a
 * nullable view.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

class AnkoFinish32 constructor(private val tv: Ref.ObjectRef<*>, private val title: String, private val act: Activity) : Function2<CoroutineScope, View?, Unit> {
    /**
     * Invoking this calls finish on the stored activity, so the current screen is closed and
     * removed from the back stack.
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }
}
