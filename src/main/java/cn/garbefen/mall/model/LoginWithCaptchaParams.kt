package cn.garbefen.mall.model

/**
 * Login with captcha params
 * 短信登录请求参数
 */
data class LoginWithCaptchaParams(val mobile:String,val sms_captcha:String)
