package cn.garbefen.mall.model

/**
 * The event that intercept splash ad
 * 拦截广告事件
 */
class InterceptSplashEvent:Event()
