/*
 * Acts as a (CoroutineScope, View?) -> Unit function object that starts FAQActivity on every call.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.FAQActivity

import kotlinx.coroutines.experimental.CoroutineScope

class MeFaqClick(val title: String) : (CoroutineScope, View?) -> Unit {
    /**
     * Unlike the other handlers, no UIM.checkUser() guard applies here.
     */
    override fun invoke(scope: CoroutineScope, view: View?) {
        FAQActivity.start()
    }
}
