/*
 * Suspending click handler for the personal signature: a prompt is seeded with the text in
 * tvSlogan, and its result goes to mui.setSign.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import cn.garbefen.mall.util.UiUtils

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoContext

class SignEditHandler(private val context: AnkoContext<*>, private val mui: UserInfoEditorActivity.MUI) :
        suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        val value = mui.tvSlogan.text.toString()
        // await suspends until the prompt emits; a null result skips setSign.
        UiUtils.prompt(context.owner as BaseActivity, value, "个人签名").await()
                ?.let { mui.setSign(it) }
    }
}
