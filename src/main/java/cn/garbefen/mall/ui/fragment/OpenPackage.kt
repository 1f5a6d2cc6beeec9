/*
 * Starts PackageActivity only when UIM.checkUser() returns true; otherwise does nothing.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.activity.PackageActivity
import cn.garbefen.mall.util.UIM

private fun openPackage() {
  if (UIM.checkUser()) PackageActivity.start()
}
