/*
 * Marker event that subclasses Event and carries no data of its own.
 */
package cn.garbefen.mall.model

class SplashNextEvent : Event()
