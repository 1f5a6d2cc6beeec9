/*
 * An Event that carries one Address; data class equality compares that address.
 */
package cn.garbefen.mall.model

data class RequestAddressDefaultEvent(val address: Address): Event()
