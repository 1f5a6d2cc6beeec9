/*
 * Starts the user info editor screen only if UIM.checkUser() returns true, so a false result
 * starts nothing.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.UserInfoEditorActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openUserInfoEditor(view: View?, title: String, extra: String) {
    if (UIM.checkUser()) {
        UserInfoEditorActivity.start()
    }
}
