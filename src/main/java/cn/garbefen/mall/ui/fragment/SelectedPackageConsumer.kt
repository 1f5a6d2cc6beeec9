/*
 * Receives a package-selection event from an RxJava stream and opens one of two package screens
 * based on its which value.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.model.SelectedPackageEvent
import cn.garbefen.mall.ui.activity.LargePackageActivity
import cn.garbefen.mall.ui.activity.PackageActivity
import io.reactivex.functions.Consumer

/**
 * 套餐选择接受参数
 */
class SelectedPackageConsumer<T> : Consumer<T> {

    override fun accept(event: T) {
        // The generic T is cast unchecked, so any non-SelectedPackageEvent throws
        // ClassCastException.
        with(event as SelectedPackageEvent) {
            if (which == 1) {
                PackageActivity.start()
            } else {
                LargePackageActivity.start()
            }
        }
    }
}
