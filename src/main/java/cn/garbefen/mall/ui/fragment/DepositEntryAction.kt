/*
 * Click action that opens DepositActivity, but only when UIM.checkUser() returns true; on false
 * the click has no effect.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.DepositActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class DepositEntryAction : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) DepositActivity.start()
    }
}
