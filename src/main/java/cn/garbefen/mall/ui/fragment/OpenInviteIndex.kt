package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.BrowserActivity

/**
 * Unlike openOrders, no UIM.checkUser() guard runs first.
 */
private fun openInviteIndex() {
    BrowserActivity.start("http://wap.shop.example/h5/cm/inviteIndex")
}
