/*
 * Reacts to an add-to-cart response by announcing a cart change and storing the returned cart id
 * on the activity.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.AddToCartResp
import cn.garbefen.mall.model.CartChangedEvent
import cn.garbefen.mall.model.GoodsDetail
import cn.garbefen.mall.util.RxBus

import io.reactivex.functions.Consumer

class CartAddedConsumer<T>(private val data: GoodsDetail, private val activity: GoodsDetailActivity) : Consumer<T> {
    override fun accept(it: T) {
        val cart_id = (it as AddToCartResp).cart_id
        RxBus.post(CartChangedEvent())
        // The nested copy changes only detail.cart_id and leaves the passed-in data unchanged.
        activity.goodsDetail = data.copy(detail = data.detail.copy(cart_id = cart_id))
    }
}
