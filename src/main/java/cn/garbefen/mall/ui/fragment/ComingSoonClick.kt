/*
 * Click handler that only toasts a not-yet-available notice to the user.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.util.ext.toast
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.comingSoonClick(v: View?) {
    toast("暂未开放，敬请期待")
}
