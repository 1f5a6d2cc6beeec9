/*
 * Starts BalanceActivity only when UIM.checkUser() returns true; otherwise does nothing.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.BalanceActivity
import cn.garbefen.mall.util.UIM

private fun openBalance() {
  if (UIM.checkUser()) BalanceActivity.start()
}
