/*
 * Holds a persisted list of goods whose additions stop at three. add, delete and clear each assign
 * a new list through the delegate and post a refresh event.
 */
package cn.garbefen.mall.util

import cn.garbefen.mall.model.GoodsDetailDetail
import cn.garbefen.mall.model.PackageItemRefreshEvent

object PackageHolder {
    var packageItems: List<GoodsDetailDetail>? by HawkDelegate()

    fun delete(id: Int) {
        packageItems = packageItems?.filter { it.gid != id }
        RxBus.post(PackageItemRefreshEvent())
    }

    fun add(goodsDetail: GoodsDetailDetail?): Boolean {
        if (!isFull() && goodsDetail != null) {
            packageItems = packageItems.orEmpty() + goodsDetail
            RxBus.post(PackageItemRefreshEvent())
            return true
        }
        return false
    }

    fun clear() {
        packageItems = emptyList()
        RxBus.post(PackageItemRefreshEvent())
    }

    fun isFull(): Boolean {
        // A null list is never full, and neither is one whose size is above three.
        return packageItems?.size == 3
    }
}
