/*
 * Acts as a (CoroutineScope, View?) -> Unit function object; calling it starts HistoryActivity
 * when UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.HistoryActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeHistoryClick(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // On false, the start() call is skipped.
        if(UIM.checkUser()) {
            HistoryActivity.start()
        }
    }
}
