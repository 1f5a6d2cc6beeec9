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
 * Finishing is delegated to Activity.finish, so the activity leaves its task's back stack.
 */
fun CoroutineScope.finishActivityAction10(tv: Ref.ObjectRef<TextView>, title: String?, act: Activity, view: View?) =
    act.finish()
