/*
 * Creates a HawkDelegate that stores values under the delegated property's name.
 */
package cn.garbefen.mall.util

private fun <T> hawk() = HawkDelegate<T>()
