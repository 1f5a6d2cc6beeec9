/*
 * Suspending click handler for sex: it finds the shown value's position in mui.list, opens a
 * selector over that list at that position, and passes the choice to mui.setSex.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import cn.garbefen.mall.util.UiUtils

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoContext

class SexSelectHandler(private val context: AnkoContext<*>, private val mui: UserInfoEditorActivity.MUI) :
        suspend CoroutineScope.(View?) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        val value = mui.tvSex.text.toString()
        // indexOf gives -1 when the shown text is not an entry of mui.list, e.g. an empty field.
        val current = mui.list.indexOf(value)

        // A null await result skips setSex.
        UiUtils.selector(context.owner as BaseActivity, mui.list, current, "性别").await()
                ?.let { mui.setSex(it) }
    }
}
