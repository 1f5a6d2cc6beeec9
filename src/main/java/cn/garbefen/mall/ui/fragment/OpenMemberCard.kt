/*
 * Starts BrowserActivity with URL_会员卡展示 only when UIM.checkUser() returns true; otherwise does
 * nothing.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.conf.URL_会员卡展示
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.UIM

private fun openMemberCard() {
  if (UIM.checkUser()) BrowserActivity.start(URL_会员卡展示)
}
