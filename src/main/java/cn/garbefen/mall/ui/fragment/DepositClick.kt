/*
 * Click handler that opens DepositActivity only when UIM.checkUser() returns true; otherwise
 * nothing further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.DepositActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.depositClick(v: View?) {
    if (UIM.checkUser()) DepositActivity.start()
}
