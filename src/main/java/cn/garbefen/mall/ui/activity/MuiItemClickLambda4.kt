/*
 * Adapts a no-argument callback to a suspending click handler; each invocation ignores the
 * coroutine scope and view and just runs the callback.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.experimental.CoroutineScope

class MuiItemClickLambda4(private val title: String, private val extra: String, private val iv: Ref.ObjectRef<*>, private val onClickListener: () -> Unit) {
    suspend operator fun invoke(scope: CoroutineScope, v: View?) = onClickListener()
}
