/*
 * Opens OrdersActivity with argument 4, only when UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.OrdersActivity
import cn.garbefen.mall.util.UIM

private fun openOrders() {
    if (UIM.checkUser()) {
        OrdersActivity.start(4)
    }
}
