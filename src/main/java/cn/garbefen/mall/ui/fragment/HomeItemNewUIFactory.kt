/*
 * Supplies a new HomeItemNewUI on every call, usable as a factory function.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.ui.component.HomeItemNewUI

object HomeItemNewUIFactory : () -> HomeItemNewUI {
    override fun invoke() = HomeItemNewUI()
}
