/*
 * Wraps one OrderPreviewExtraGoodsItem in an Event subclass so it can be passed along as an event.
 */
package cn.garbefen.mall.model

data class DeleteExtraGoodsEvent(
    val pg: OrderPreviewExtraGoodsItem
): Event()
