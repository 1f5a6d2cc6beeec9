/*
 * Adds a coroutine-scope extension whose one effect is to end the given activity.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.experimental.CoroutineScope

/**
 * The result is Unit, since the body is just the call to finish.
 */
fun CoroutineScope.finishActivityAction11(tv: Ref.ObjectRef<TextView>, title: String?, act: Activity, view: View?) =
    act.finish()
