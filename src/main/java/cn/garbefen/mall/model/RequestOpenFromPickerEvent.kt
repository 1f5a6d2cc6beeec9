/*
 * An Event that carries two Ints, which and type; equality and hashing use both.
 */
package cn.garbefen.mall.model

data class RequestOpenFromPickerEvent(val which: Int, val type: Int) : Event()
