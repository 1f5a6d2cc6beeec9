/*
 * Acts as a (CoroutineScope, View?) -> Unit function object that opens BrowserActivity on a fixed
 * purchase-info page.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.BrowserActivity

import kotlinx.coroutines.experimental.CoroutineScope

class MePurchaseInfoClick(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // There is no user check, and the address is a literal, so changing the page means editing
        // this string.
        BrowserActivity.start("http://wap.mall.example/h5/cm/purchaseInfo")
    }
}
