/*
 * Handles a successful cart removal on the goods detail screen: it ignores the emitted item, posts
 * CartChangedEvent on RxBus, and gives the activity a detail copy whose cart_id is -1.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.CartChangedEvent
import cn.garbefen.mall.model.GoodsDetail
import cn.garbefen.mall.util.RxBus

import io.reactivex.functions.Consumer

class CartRemovedConsumer<T>(private val data: GoodsDetail, private val activity: GoodsDetailActivity) : Consumer<T> {
    override fun accept(it: T) {
        RxBus.post(CartChangedEvent())
        // A copy with cart_id set to -1 replaces the activity's detail.
        activity.goodsDetail = data.copy(detail = data.detail.copy(cart_id = -1))
    }
}
