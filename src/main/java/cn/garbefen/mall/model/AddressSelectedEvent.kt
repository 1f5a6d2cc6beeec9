/*
 * Event carrying the chosen address, which may be null.
 */
package cn.garbefen.mall.model

data class AddressSelectedEvent(val address: Address?) : Event()
