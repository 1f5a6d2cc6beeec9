/*
 * Handles a click by opening the user's comments screen.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.MyCommentsActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

internal class MyCommentsClick {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // When UIM.checkUser() returns false, the click does nothing and no screen starts.
        if (UIM.checkUser()) {
            MyCommentsActivity.start()
        }
    }

}
