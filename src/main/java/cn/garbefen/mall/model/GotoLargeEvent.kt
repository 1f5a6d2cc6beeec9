/*
 * Event subclass that adds no fields or members, so only its class distinguishes it.
 */
package cn.garbefen.mall.model

class GotoLargeEvent : Event()
