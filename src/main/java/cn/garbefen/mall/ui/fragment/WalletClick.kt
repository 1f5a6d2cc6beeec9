/*
 * Click handler that opens WalletActivity only when UIM.checkUser() returns true; otherwise
 * nothing further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.WalletActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.walletClick(v: View?) {
    if (UIM.checkUser()) WalletActivity.start()
}
