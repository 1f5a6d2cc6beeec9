// Stand-in for Realm (io.realm): queries over the in-process store, and their results.
package io.realm

import io.reactivex.Flowable
import java.lang.reflect.Field

/** Conditions on the fields of [clazz], all of which an object must meet. */
class RealmQuery<E : RealmObject> internal constructor(private val realm: Realm, private val clazz: Class<E>) {
    private val conditions = ArrayList<(E) -> Boolean>()

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = apply {
        val field = field(fieldName)
        conditions += { field.get(it) == value }
    }

    fun count(): Long = matches().size.toLong()

    fun findAll(): RealmResults<E> = RealmResults(this, matches())

    fun findFirst(): E? = matches().firstOrNull()

    internal fun changes(): Flowable<Class<*>> = realm.changes(clazz)

    private fun matches(): List<E> = realm.all(clazz).filter { e -> conditions.all { it(e) } }

    private fun field(name: String): Field = generateSequence<Class<*>>(clazz) { it.superclass }
            .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == name } }
            .firstOrNull()?.apply { isAccessible = true }
            ?: throw IllegalArgumentException("Invalid field name: '$name' in ${clazz.simpleName}")
}

/** The objects a query found when it ran; [asFlowable] runs it again after each change of its class. */
class RealmResults<E : RealmObject> internal constructor(private val query: RealmQuery<E>, private val items: List<E>) : AbstractList<E>() {
    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    fun asFlowable(): Flowable<RealmResults<E>> = query.changes().map { query.findAll() }.startWith(this)
}
