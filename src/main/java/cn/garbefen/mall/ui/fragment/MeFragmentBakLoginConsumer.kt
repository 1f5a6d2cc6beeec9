/*
 * RxJava consumer that casts each received item to ServerUserInfo and passes it to UIM.login.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.model.ServerUserInfo
import cn.garbefen.mall.util.UIM
import io.reactivex.functions.Consumer

class MeFragmentBakLoginConsumer<T> : Consumer<T> {
    override fun accept(t: T) {
        UIM.login(t as ServerUserInfo)
    }
}
