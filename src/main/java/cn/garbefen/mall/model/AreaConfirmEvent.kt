/*
 * Event subclass carrying three integer ids: pid, cid and did.
 */
package cn.garbefen.mall.model

data class AreaConfirmEvent(val pid:Int,val cid:Int, val did:Int): Event()
