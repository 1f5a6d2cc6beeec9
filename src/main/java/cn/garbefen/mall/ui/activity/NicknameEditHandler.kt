/*
 * Suspending click handler for the nickname: it opens a prompt seeded with the nickname currently
 * shown in tvNickname and hands the entered text to mui.setNickname.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import cn.garbefen.mall.util.UiUtils

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoContext

class NicknameEditHandler(private val context: AnkoContext<*>, private val mui: UserInfoEditorActivity.MUI) :
        suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        val value = mui.tvNickname.text.toString()
        // await suspends until the prompt emits; a null result skips setNickname.
        UiUtils.prompt(context.owner as BaseActivity, value, "昵称").await()
                ?.let { mui.setNickname(it) }
    }
}
