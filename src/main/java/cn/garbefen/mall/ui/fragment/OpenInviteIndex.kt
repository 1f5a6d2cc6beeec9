/*
 * Both functions start BrowserActivity on the same invite page, one as a plain private function
 * and one as a suspend extension on CoroutineScope.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.BrowserActivity

import kotlinx.coroutines.experimental.CoroutineScope

private fun openInviteIndex() {
    BrowserActivity.start("http://wap.shop.example/h5/cm/inviteIndex")
}

suspend fun CoroutineScope.openInviteIndex(view: View?, title: String, extra: String) {
    BrowserActivity.start("http://wap.shop.example/h5/cm/inviteIndex")
}
