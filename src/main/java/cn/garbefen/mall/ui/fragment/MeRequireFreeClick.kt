/*
 * Acts as a (CoroutineScope, View?) -> Unit function object; each call starts RequireFreeActivity
 * only when UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.RequireFreeActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeRequireFreeClick(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // A false result skips the start call.
        if(UIM.checkUser()) {
            RequireFreeActivity.start()
        }
    }
}
