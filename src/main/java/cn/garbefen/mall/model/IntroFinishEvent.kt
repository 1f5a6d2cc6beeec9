package cn.garbefen.mall.model

/**
 * On introduce finish event
 * 引导页完成事件
 */
class IntroFinishEvent:Event()
