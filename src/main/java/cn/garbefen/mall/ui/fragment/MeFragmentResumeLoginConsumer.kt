/*
 * Hands each item an RxJava stream emits to UIM.login as a ServerUserInfo.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.model.ServerUserInfo
import cn.garbefen.mall.util.UIM
import io.reactivex.functions.Consumer

class MeFragmentResumeLoginConsumer<T> : Consumer<T> {

    override fun accept(t: T) {
        // A null item or one of another type throws ClassCastException before UIM.login runs.
        UIM.login(t as ServerUserInfo)
    }
}
