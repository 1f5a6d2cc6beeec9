/*
 * Singleton function that maps an extra-goods preview item to its gid.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem

object SubmitGidMapper7 : (OrderPreviewExtraGoodsItem) -> String
{
	override fun invoke(item: OrderPreviewExtraGoodsItem) = item.gid
}
