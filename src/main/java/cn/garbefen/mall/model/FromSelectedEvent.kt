/*
 * Event value carrying two required Int fields, which and type, with no defaults.
 */
package cn.garbefen.mall.model

data class FromSelectedEvent(val which: Int, val type: Int)
