/*
 * Closes the activity it holds when invoked as a two-argument function; it also stores a title,
 * button text and a view listener.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import kotlinx.coroutines.experimental.CoroutineScope

class AnkoFinishButton34 constructor(private val title: String, private val act: Activity, private val btnText: String, private val listener: (View) -> Unit?) : Function2<CoroutineScope, View?, Unit> {
    /**
     * Calls finish on the stored activity, so Android closes that screen and removes it from the
     * back stack.
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        act.finish()
    }
}
