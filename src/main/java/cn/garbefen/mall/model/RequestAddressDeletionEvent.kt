/*
 * An Event that carries one Address; data class equality compares that address.
 */
package cn.garbefen.mall.model

data class RequestAddressDeletionEvent(val address: Address): Event()
