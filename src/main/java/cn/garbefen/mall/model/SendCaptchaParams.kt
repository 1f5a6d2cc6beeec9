/*
 * Holds one required mobile string, the parameter for sending a captcha.
 */
package cn.garbefen.mall.model

data class SendCaptchaParams(
    val mobile: String
)
