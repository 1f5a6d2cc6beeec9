/*
 * Holds a persisted list of goods whose additions stop at two. Each change assigns a whole new
 * list through the delegate and then posts PackageItemRefreshEvent so that listeners reload.
 */
package cn.garbefen.mall.util

import cn.garbefen.mall.model.GoodsDetailDetail
import cn.garbefen.mall.model.PackageItemRefreshEvent

object LargePackageHolder {
    var largePackageItems: List<GoodsDetailDetail>? by HawkDelegate()

    fun delete(id: Int) {
        largePackageItems = largePackageItems?.filter { it.gid != id }
        RxBus.post(PackageItemRefreshEvent())
    }

    fun add(goodsDetail: GoodsDetailDetail?): Boolean {
        if (!isFull() && goodsDetail != null) {
            // A missing list counts as empty, and assigning the result back lets the delegate
            // store it.
            largePackageItems = largePackageItems.orEmpty() + goodsDetail
            RxBus.post(PackageItemRefreshEvent())
            return true
        }

        return false
    }

    fun clear() {
        largePackageItems = emptyList()
        RxBus.post(PackageItemRefreshEvent())
    }

    fun isFull(): Boolean {
        return largePackageItems?.size == 2
    }
}
