package cn.garbefen.mall.model

/**
 * Event subclass with no fields, so its type alone carries the signal.
 */
class PackageItemRefreshEvent : Event()
