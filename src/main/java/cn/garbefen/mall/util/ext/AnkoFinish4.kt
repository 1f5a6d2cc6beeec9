/*
 * Finishes the stored activity when invoked as a two-argument function of a coroutine scope and a
 * nullable view.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope
import kotlin.jvm.internal.Ref

class AnkoFinish4 constructor(private val tv: Ref.ObjectRef<*>, private val title: String, private val act: Activity) : Function2<CoroutineScope, View?, Unit> {
    /**
     * Calls finish on the activity given at construction, which closes that screen and takes it
     * off the back stack.
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }
}
