/*
 * Acts as an RxJava Consumer that hands each received RespWrapper<Null> to L.w as the text
 * getJsonLog builds from it.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.ext.getJsonLog

import io.reactivex.functions.Consumer

internal object SubmitResultLogger : Consumer<RespWrapper<Null>> {

    override fun accept(it: RespWrapper<Null>) {
        L.w(it.getJsonLog())
    }

}
