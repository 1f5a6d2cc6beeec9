/*
 * Opens the purchase information page in BrowserActivity at a fixed URL, with no user check first.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.BrowserActivity

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openPurchaseInfo(view: View?, title: String, extra: String) {
    BrowserActivity.start("http://wap.shop.example/h5/cm/purchaseInfo")
}
