/*
 * Click handler that starts WalletActivity only after UIM.checkUser() returns true; it ignores
 * both the coroutine scope and the clicked view.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.WalletActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MeWalletClick : (CoroutineScope, View?) -> Unit {

    /**
     * 钱包。
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            WalletActivity.start()
        }
    }
}
