package cn.garbefen.mall.conf

import cn.garbefen.mall.App

/**
 * The running application, set by [App.onCreate] before any screen starts.
 */
lateinit var globalContext: App
    internal set

/** App version, the manifest's versionName; compared with the server's latest version. */
const val version_name = "1.0.0"

// Text and line colours (ARGB)
const val c33 = 0xff333333.toInt()
const val C33 = c33
const val c66 = 0xff666666.toInt()
const val C66 = c66
const val c99 = 0xff999999.toInt()
const val C99 = c99
const val ce5 = 0xffe5e5e5.toInt()
const val cee = 0xffeeeeee.toInt()
const val cf2 = 0xfff2f2f2.toInt()

/** The brand brown of selected tabs and prices, and a lighter tint of it. */
const val colorAccent = 0xff8e5935.toInt()
const val colorAccentLight = 0xffc6ac9a.toInt()

/** 16dp in pixels: the left and right padding of rows and labels. */
val horizontalPaddingCommon: Int
    get() = (16 * globalContext.resources.displayMetrics.density).toInt()

// Certification states of User.idcardAuthStatus (0 "去认证", 3 "认证失败"): these open the ID-card form.
const val codeNone = 0
const val codeRealNameNeed = 0
const val codeRealNameRejected = 3

/** The member-card page, opened in BrowserActivity. */
const val URL_会员卡展示 = "http://wap.shop.example/h5/cm/memberCard"

object Constants {
    /** The customer-service agreement and help page. */
    const val URL_CS_AGREEMENT = "http://wap.shop.example/h5/cm/agreement"
}
