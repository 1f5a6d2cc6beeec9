/*
 * Click handler that, once UIM.checkUser() returns true, calls MainActivity.startClear with 2; the
 * scope and view arguments are not used.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.MainActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MeMainClearClick : (CoroutineScope, View?) -> Unit {

    /**
     * 返回主界面。
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            // 清除
            MainActivity.startClear(2)
        }
    }
}
