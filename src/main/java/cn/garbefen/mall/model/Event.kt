package cn.garbefen.mall.model

/**
 * 职责: 发送消息
 *
 * 1. 去结算页面付款
 */
sealed class Event {
    /**
     * Carries no data, so one shared instance serves every order submission.
     */
    object SubmitOrderSuccessEvent : Event()
}
