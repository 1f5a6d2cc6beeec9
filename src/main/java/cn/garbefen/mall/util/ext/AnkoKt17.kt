/*
 * Wraps an Activity so that a suspend call with a coroutine scope and an optional view closes it.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.experimental.CoroutineScope

class AnkoKt17(
    private val tv: Ref.ObjectRef<*>,
    private val title: String,
    private val act: Activity
) {
    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // Neither argument is read, so every call finishes act, even when view is null.
        act.finish()
    }
}
