/*
 * Click handler that opens EncashmentActivity only when UIM.checkUser() returns true; otherwise
 * nothing further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.EncashmentActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.encashmentClick(v: View?) {
    if (UIM.checkUser()) EncashmentActivity.start()
}
