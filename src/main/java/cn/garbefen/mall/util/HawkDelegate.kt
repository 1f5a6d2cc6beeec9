/*
 * Backs a property with Hawk storage under the property's name and keeps the last value in a weak
 * reference. A read reloads from Hawk whenever that reference is empty or cleared, checking again
 * under the lock, and a write updates both the reference and Hawk.
 */
package cn.garbefen.mall.util

import com.orhanobut.hawk.Hawk
import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * hawk值 委托器
 */
class HawkDelegate<T> : ReadWriteProperty<Any, T?> {
    private var _value : WeakReference<T> ?= null

    override fun getValue(thisRef: Any, property: KProperty<*>): T? {
        if (_value?.get() == null) {
            synchronized(this) {
                if (_value?.get() == null) {
                    _value = WeakReference(Hawk.get(property.name))
                }
            }
        }
        return _value?.get()
    }

    @Synchronized
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        _value = WeakReference(value)
        Hawk.put(property.name, value)
    }
}
