/*
 * Starts RechargeActivity only when UIM.checkUser() returns true; otherwise does nothing.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.RechargeActivity
import cn.garbefen.mall.util.UIM

private fun openRecharge() {
  if (UIM.checkUser()) RechargeActivity.start()
}
