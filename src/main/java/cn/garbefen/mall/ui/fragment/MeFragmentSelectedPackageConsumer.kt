/*
 * Turns each event from an RxJava stream into a screen start, choosing one of the two package
 * activities by the event's which value.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.model.SelectedPackageEvent
import cn.garbefen.mall.ui.activity.LargePackageActivity
import cn.garbefen.mall.ui.activity.PackageActivity
import io.reactivex.functions.Consumer

class MeFragmentSelectedPackageConsumer<T> : Consumer<T> {

    /**
     * Any value that is not a SelectedPackageEvent throws ClassCastException here.
     */
    override fun accept(t: T) {
        // Only which == 1 opens PackageActivity; every other value, including 0, opens
        // LargePackageActivity.
        if ((t as SelectedPackageEvent).which == 1) {
            PackageActivity.start()
        } else {
            LargePackageActivity.start()
        }
    }
}
