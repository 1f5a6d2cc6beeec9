/*
 * Click handler that starts PointActivity only after UIM.checkUser() returns true; it ignores both
 * the coroutine scope and the clicked view.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.PointActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MePointClick : (CoroutineScope, View?) -> Unit {

    /**
     * 积分。
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            PointActivity.start()
        }
    }
}
