/*
 * Click handler that calls MainActivity.startClear(2) only when UIM.checkUser() returns true;
 * otherwise nothing further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.mainClearClick(v: View?) {
    if (UIM.checkUser()) MainActivity.startClear(2)
}
