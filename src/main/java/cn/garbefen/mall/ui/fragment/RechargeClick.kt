/*
 * Handles a click by opening the recharge screen.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.RechargeActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

internal class RechargeClick {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // Starting the screen depends on UIM.checkUser() returning true; when it returns false,
        // the click has no effect.
        if (UIM.checkUser()) {
            RechargeActivity.start()
        }
    }

}
