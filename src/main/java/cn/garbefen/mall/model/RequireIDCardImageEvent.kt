/*
 * An Event holding a single Int, which; data class equality compares only that value.
 */
package cn.garbefen.mall.model

data class RequireIDCardImageEvent(val which: Int) : Event()
