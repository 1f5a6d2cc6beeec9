// Stand-in for Realm (io.realm): an in-process object store kept in memory, with the members the app calls.
package io.realm

import android.content.Context
import android.os.Looper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor

/** One store per process; a transaction is all or nothing and tells the listeners of each class it changed. */
class Realm private constructor() {
    private val tables = HashMap<Class<*>, MutableList<RealmObject>>()
    private val touched = HashSet<Class<*>>()
    private val commits = PublishProcessor.create<Class<*>>().toSerialized()

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(this, clazz)

    fun executeTransaction(transaction: Transaction) {
        val changed = synchronized(this) {
            val before = tables.mapValuesTo(HashMap()) { ArrayList(it.value) }
            try {
                transaction.execute(this)
            } catch (e: Throwable) {
                tables.clear()
                tables.putAll(before)
                touched.clear()
                throw e
            }
            touched.toList().also { touched.clear() }
        }
        changed.forEach { commits.onNext(it) }
    }

    fun <E : RealmObject> copyToRealm(obj: E): E = obj.also {
        table(it.javaClass) += it
        touched += it.javaClass
    }

    fun <E : RealmObject> copyToRealm(objects: Iterable<E>): List<E> = objects.map { copyToRealm(it) }

    fun delete(clazz: Class<out RealmObject>) {
        table(clazz).clear()
        touched += clazz
    }

    internal fun <E : RealmObject> all(clazz: Class<E>): List<E> = synchronized(this) { table(clazz).map(clazz::cast) }

    /** Commits that changed [clazz], delivered like Realm's notifications: on the subscriber's looper thread, if it has one. */
    internal fun changes(clazz: Class<*>): Flowable<Class<*>> = Flowable.defer {
        val changes = commits.filter { it == clazz }.onBackpressureLatest()
        Looper.myLooper()?.let { changes.observeOn(AndroidSchedulers.from(it)) } ?: changes
    }

    private fun table(clazz: Class<*>) = tables.getOrPut(clazz) { ArrayList() }

    companion object {
        private val store = Realm()

        /** The store lives in memory, so there is nothing to open. */
        @JvmStatic
        fun init(context: Context) = Unit

        @JvmStatic
        fun getDefaultInstance(): Realm = store
    }
}
