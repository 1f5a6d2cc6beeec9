/*
 * Logs a freshly fetched goods detail as JSON at warning level, then stores it on the outer
 * consumer's activity.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.GoodsDetail
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.ext.getJsonLog

import io.reactivex.functions.Consumer

class RefetchedDetailConsumer<T>(private val outer: SubscribeSilentConsumer<*>) : Consumer<T> {
    override fun accept(it: T) {
        L.w(getJsonLog(it as GoodsDetail))
        outer.activity.goodsDetail = it
    }
}
