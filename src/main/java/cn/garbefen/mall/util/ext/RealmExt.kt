package cn.garbefen.mall.util.ext

import io.reactivex.Flowable
import io.reactivex.Single
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults

/**
 * The receiver of the helpers below only names the class: `User().queryFirst()` reads the stored
 * users, whatever the receiver holds.
 */
fun <T : RealmObject> T.save() = Realm.getDefaultInstance().executeTransaction { it.copyToRealm(this) }

fun <T : RealmObject> Collection<T>.saveAll() = Realm.getDefaultInstance().executeTransaction { it.copyToRealm(this) }

fun <T : RealmObject> T.deleteAll() = Realm.getDefaultInstance().executeTransaction { it.delete(javaClass) }

fun <T : RealmObject> T.queryFirst(): T? = Realm.getDefaultInstance().where(javaClass).findFirst()

fun <T : RealmObject> T.query(q: RealmQuery<T>.() -> Unit): List<T> = Realm.getDefaultInstance().where(javaClass).apply(q).findAll()

@JvmName("queryOf")
fun <T : RealmObject> query(t: T, q: (RealmQuery<T>) -> Unit): List<T> = t.query(q)

fun <T : RealmObject> T.queryAsSingle(q: (RealmQuery<T>) -> Unit): Single<List<T>> = Single.fromCallable { query(this, q) }

/**
 * Emits the stored objects at once, then again after every change to them.
 */
fun <T : RealmObject> T.queryAllAsFlowable(): Flowable<RealmResults<T>> = Realm.getDefaultInstance().where(javaClass).findAll().asFlowable()
