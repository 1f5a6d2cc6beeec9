/*
 * Singleton factory function that returns a new GoodsCommonItemUI on each call.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.ui.component.GoodsCommonItemUI

internal object GoodsCommonItemFactory : () -> GoodsCommonItemUI {
    override fun invoke(): GoodsCommonItemUI = GoodsCommonItemUI()
}
