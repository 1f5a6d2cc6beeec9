/*
 * Starts MyCommentsActivity only when UIM.checkUser() returns true; otherwise does nothing.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.MyCommentsActivity
import cn.garbefen.mall.util.UIM

private fun openMyComments() {
  if (UIM.checkUser()) MyCommentsActivity.start()
}
