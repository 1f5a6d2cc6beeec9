/*
 * Turns RespWrapper server responses into their payloads and subscribes Rx streams with shared
 * error handling. unpack returns the data or throws ServerException, and inside a map step that
 * throw becomes the stream's error. The subscribe helpers send errors to onError, which logs and
 * shows a toast, while the silent variants only log. The bps variants also bind the stream to a
 * screen's lifecycle and to UiUtils.progress.
 */
package cn.garbefen.mall.util.ext

import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.model.exception.ServerException
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.ui.fragment.BaseFragment
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.CancellationException

import okhttp3.RequestBody

import okio.Buffer

/**
 * Serializes any value, null included, with the Gson instance from L so that payloads can be
 * logged.
 */
val Any?.jsonLog: String get() = L.gson.toJson(this)

/**
 * Code 1 is the only success, and any other code throws ServerException with the server message or
 * a fixed default. For example, code 0 with a null message throws the default text with code 0.
 * Code 1 with null data fails at the non-null assertion with NullPointerException.
 */
fun <T> unpack(wrapper: RespWrapper<T>): T =
        if (wrapper.code == -99) {
            // -99: login state is invalid, log out before reporting the error
            UIM.logoutForLogin()
            throw ServerException(wrapper.message ?: "登录状态异常", wrapper.code)
        } else if (wrapper.code != 1) {
            throw ServerException(wrapper.message ?: "服务器繁忙", wrapper.code)
        } else {
            L.d(wrapper.data.jsonLog)
            wrapper.data!!
        }

/**
 * Server errors show their own message, cancellations are dropped without logging, and any other
 * throwable gets a generic toast.
 */
fun onError(e: Throwable) {
    when (e) {
        is ServerException -> {
            L.w(e)
            toast(e.msg)
        }
        is CancellationException -> {
        }
        else -> {
            L.w(e)
            toast("网络异常，请稍后重试")
        }
    }
}

/**
 * A failing code ends the stream with ServerException instead of emitting a value.
 */
inline fun <T> Observable<RespWrapper<T>>.unpack(): Observable<T> = map { unpack(it) }

/**
 * Renamed on the JVM because this function and the top-level onError(Throwable) would otherwise
 * share the same static signature.
 */
@JvmName("onErrorOf")
fun Throwable.onError() = onError(this)

private inline fun <T> Single<RespWrapper<T>>.unpack(): Single<T> = map { unpack(it) }

/**
 * onNext is crossinline because it runs inside the subscribe lambda.
 */
inline fun <T : Any> Observable<T>.ss(crossinline onNext: (data: T) -> Unit): Disposable {
    return subscribe({
                         onNext(it)
                     }, ::onError)
}

inline fun <T : Any> Single<T>.ss(crossinline onNext: (data: T) -> Unit): Disposable {
    return subscribe({
                         onNext(it)
                     }, ::onError)
}

/**
 * bindToLifecycle disposes the subscription at the activity's matching lifecycle event, and
 * takeUntil also ends the stream once the UiUtils.progress source signals.
 */
fun <T : Any> Observable<T>.bps(act: BaseActivity, onNext: (T) -> Unit): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act).toObservable<Any>())
            .subscribe({
                           onNext(it)
                       }, ::onError)
}

fun <T : Any> Single<T>.bps(act: BaseActivity, onNext: (T) -> Unit): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act))
            .subscribe({
                           onNext(it)
                       }, ::onError)
}

/**
 * Same chain, but errors go to onFailure, which defaults to onError.
 */
fun <T : Any> Observable<T>.bps(act: BaseActivity, onNext: (T) -> Unit, onFailure: (t: Throwable) -> Unit = ::onError): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act).toObservable<Any>())
            .subscribe({
                           onNext(it)
                       }, { onFailure(it) })
}

fun <T : Any> Single<T>.bps(act: BaseActivity, onNext: (T) -> Unit, onFailure: (t: Throwable) -> Unit = ::onError): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act))
            .subscribe({
                           onNext(it)
                       }, { onFailure(it) })
}

/**
 * Fragment counterpart, bound to the fragment's lifecycle.
 */
fun <T : Any> Observable<T>.bps(act: BaseFragment, onNext: (T) -> Unit): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act).toObservable<Any>())
            .subscribe({
                           onNext(it)
                       }, ::onError)
}

fun <T : Any> Single<T>.bps(act: BaseFragment, onNext: (T) -> Unit): Disposable {
    return bindToLifecycle(act).takeUntil(UiUtils.progress(act))
            .subscribe({
                           onNext(it)
                       }, ::onError)
}

fun Completable.ss(onNext: () -> Unit): Disposable {
    return subscribe({
                         onNext()
                     }, ::onError)
}

/**
 * Failures are logged through L.e and nothing is shown to the user.
 */
fun <T : Any> Observable<T>.subscribeSilent(onNext: (T) -> Unit): Disposable {
    return subscribe({
                         onNext(it)
                     }, { L.e(it) })
}

fun <T : Any> Flowable<T>.subscribeSilent(onNext: (T) -> Unit): Disposable {
    return subscribe({
                         onNext(it)
                     }, { L.e(it) })
}

fun <T : Any> Single<T>.subscribeSilent(onNext: (T) -> Unit): Disposable {
    return subscribe({
                         onNext(it)
                     }, { L.e(it) })
}

/**
 * Subscribes upstream on the IO scheduler, unpacks there, and delivers results on the main thread.
 */
private fun <T> Observable<RespWrapper<T>>.transform(): Observable<T> {
    return subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
}

private fun <T> Single<RespWrapper<T>>.transform(): Single<T> {
    return subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * onErrorResumeNext turns a failure into an alert showing the error text, so the final subscribe
 * handlers are left empty.
 */
private fun <T> Single<RespWrapper<T>>.alertResult(act: BaseActivity): Disposable {
    return this.subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { UiUtils.alert(act, it.jsonLog) }
            .onErrorResumeNext { UiUtils.alert(act, it.toString()) }
            .subscribe({}, {})
}

/**
 * Copies the body into an okio Buffer and decodes it as UTF-8, and writeTo may throw IOException.
 */
@Throws(IOException::class)
fun RequestBody.string(): String {
    val buffer = Buffer()
    writeTo(buffer)
    return buffer.readUtf8()
}
