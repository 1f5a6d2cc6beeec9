package cn.garbefen.mall.model

/**
 * Event subclass with no fields; every instance carries the same empty content.
 */
class RefreshOrdersEvent : Event()
