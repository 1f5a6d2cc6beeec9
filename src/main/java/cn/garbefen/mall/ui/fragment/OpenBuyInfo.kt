/*
 * Opens the fixed buy-info web page in BrowserActivity.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.BrowserActivity

private fun openBuyInfo() {
    BrowserActivity.start("http://wap.shop.example/h5/cm/buyInfo")
}
