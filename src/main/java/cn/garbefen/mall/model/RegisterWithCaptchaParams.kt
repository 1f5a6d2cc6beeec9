/*
 * Bundles mobile, pwd and sms_captcha as three non-null strings in one immutable value.
 */
package cn.garbefen.mall.model

data class RegisterWithCaptchaParams(
    val mobile: String,
    val pwd: String,
    val sms_captcha: String
)
