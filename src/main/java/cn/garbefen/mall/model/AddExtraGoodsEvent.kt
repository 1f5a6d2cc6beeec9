/*
 * Event carrying one extra goods item for the order preview.
 */
package cn.garbefen.mall.model

data class AddExtraGoodsEvent(val pg: OrderPreviewExtraGoodsItem) : Event()
