// Stand-in for Realm (io.realm): the base of stored classes, and the list type of their to-many fields.
package io.realm

abstract class RealmObject

/** A plain list; Gson fills it through the no-argument constructor. */
class RealmList<E> : ArrayList<E>()
