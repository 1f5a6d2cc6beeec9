package cn.garbefen.mall.model

/**
 * The null object
 * 空对象
 */
object Null
