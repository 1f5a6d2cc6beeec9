/*
 * Acts as a (CoroutineScope, View?) -> Unit function object; each call starts MyCommentsActivity,
 * but only after UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.MyCommentsActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeCommentsClick(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // If checkUser() returns false, start() is never reached.
        if(UIM.checkUser()) {
            MyCommentsActivity.start()
        }
    }
}
