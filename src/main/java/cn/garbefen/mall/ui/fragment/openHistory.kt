/*
 * Opens the history screen only when UIM.checkUser() returns true; a false result starts nothing.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.HistoryActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openHistory(view: View?, title: String, extra: String) {
    if (UIM.checkUser()) {
        HistoryActivity.start()
    }
}
