/*
 * Has no fields of its own, so only its type distinguishes it from other Event subclasses.
 */
package cn.garbefen.mall.model

class UserBalanceChangedEvent : Event()
