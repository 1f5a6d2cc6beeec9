package cn.garbefen.mall.ui.view.wheel.adapters

import android.content.Context

/**
 * The items a [cn.garbefen.mall.ui.view.wheel.WheelView] shows, each by its toString. Null items
 * give an empty wheel.
 */
class ArrayWheelAdapter<T>(context: Context, items: Array<T>?) {
    @Suppress("UNCHECKED_CAST")
    val items: Array<T> = items ?: arrayOfNulls<Any>(0) as Array<T>
}
