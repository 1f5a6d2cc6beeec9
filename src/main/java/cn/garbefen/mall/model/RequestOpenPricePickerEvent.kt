/*
 * An Event with nullable left and right Ints plus a type; either Int may be null.
 */
package cn.garbefen.mall.model

data class RequestOpenPricePickerEvent(val left: Int?, val right: Int?, val type: Int) : Event()
