/*
 * Provides a process-wide event bus: post pushes any object into one serialized PublishSubject,
 * and register filters that stream by type on a chosen scheduler. Sticky events are also stored in
 * a map keyed by the event's class name, so registerSticky emits the stored instance before live
 * events. A stored sticky event stays until removeSticky, detachSticky or clearSticky takes it
 * out.
 */
package cn.garbefen.mall.util

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.ConcurrentHashMap

object RxBus {

    /**
     * 创建Subject
     */
    val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * 存放黏性事件消息
     */
    val map = ConcurrentHashMap<String, Any>()

    /**
     * 注册事件
     *
     * @param sc          指定工作线程进行事件回调，默认主线程
     */
    inline fun <reified T> register(sc: Scheduler = AndroidSchedulers.mainThread()): Observable<T> =
        subject.ofType(T::class.java)
            .observeOn(sc)

    /**
     * 注册黏性事件
     *
     * @param sc          指定工作线程进行事件回调，默认主线程
     */
    inline fun <reified T> registerSticky(sc: Scheduler = AndroidSchedulers.mainThread()): Observable<T> {
        // The lookup uses the exact runtime class name, so a sticky subclass instance is not
        // replayed to a supertype registration, although the live ofType stream does deliver
        // subclasses.
        val sticky: T? = map[T::class.java.name] as T?
        return subject.ofType(T::class.java)
            .run { if (sticky != null) startWith(sticky) else this }
            .observeOn(sc)
    }

    /**
     * 发送事件
     *
     * @param e 事件消息体
     */
    fun post(e: Any) =
        subject.onNext(e)

    /**
     * 发送黏性事件
     *
     * @param e 事件消息体
     */
    fun postSticky(e: Any) {
        e.apply {
            // Keyed by runtime class name, so a newer sticky event of the same class replaces the
            // older one.
            map[javaClass.name] = this
            subject.onNext(this)
        }
    }

    /**
     * 移除并返回指定类型的黏性事件
     *
     * 以Class的类名作为Key值，从map中移除对应类名的数据
     *
     * @param <T>       事件类型
     * @return 具体类型实例
     */
    inline fun <reified T> removeSticky() =
        map.remove(T::class.java.name) as T?

    inline fun <reified T> detachSticky() = removeSticky<T>()

    inline fun <reified T> toObservableSticky(): Observable<T> = registerSticky()

    /**
     * 获取黏性事件
     */
    inline fun <reified T> getSticky() =
        map[T::class.java.name] as T?

    /**
     * 移除所有黏性事件
     */
    fun clearSticky() =
        map.clear()
}
