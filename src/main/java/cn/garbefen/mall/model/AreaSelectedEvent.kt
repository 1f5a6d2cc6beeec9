/*
 * Carries a selected Area as an Event, with value-based equality.
 */
package cn.garbefen.mall.model

data class AreaSelectedEvent(val area: Area)
    : Event()
