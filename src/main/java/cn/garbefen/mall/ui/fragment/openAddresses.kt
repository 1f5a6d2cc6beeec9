/*
 * Opens the addresses screen, but only when UIM.checkUser() returns true; otherwise the call does
 * nothing.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openAddresses(view: View?, title: String, extra: String) {
    if (UIM.checkUser()) {
        AddressesActivity.start()
    }
}
