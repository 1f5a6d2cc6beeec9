/*
 * Handles a click by opening the balance screen, but only when UIM.checkUser() returns true;
 * otherwise nothing happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.BalanceActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

internal class BalanceClick {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            BalanceActivity.start()
        }
    }

}
