/*
 * Whatever item it receives, reloads the goods detail for the current user and the activity's gid,
 * then passes the result to RefetchedDetailConsumer.
 */
package cn.garbefen.mall.ui.activity

import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.GoodsDetail
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SubscribeSilentConsumer<T>(val activity: GoodsDetailActivity) : Consumer<T> {
    override fun accept(it: T) {
        // The fetch and unpack run on the IO scheduler and results arrive on the main thread. The
        // subscription is bound to the activity's lifecycle, and errors go to onError.
        Apis.api.goodsDetail(UIM.uid, activity.gid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(activity)
                .subscribe(RefetchedDetailConsumer<GoodsDetail>(this), Consumer(::onError))
    }
}
