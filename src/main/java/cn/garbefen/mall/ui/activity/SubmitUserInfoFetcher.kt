/*
 * Acts as an RxJava Function that drops its Null input and returns the getUserInfo request for
 * UIM.uid. Its Observable-returning shape lets a chain follow one step with the user-info fetch.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.model.ServerUserInfo
import cn.garbefen.mall.util.UIM

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object SubmitUserInfoFetcher : Function<Null, Observable<RespWrapper<ServerUserInfo>>> {
    override fun apply(it: Null): Observable<RespWrapper<ServerUserInfo>> {
        // UIM.uid is read on each apply call, not once when the object is created.
        return Apis.api.getUserInfo(UIM.uid)
    }
}
