/*
 * Holds the signed-in user in memory, loaded from local storage when the object is first used,
 * plus certification fields kept through HawkDelegate. Each login overload copies the user with a
 * fallback token, sets it in memory, saves it and reports sign-in to Umeng analytics. Logout
 * reverses this, clears both package holders and posts UserLoginStatusErrorEvent on RxBus.
 */
package cn.garbefen.mall.util

import android.os.Build

import cn.garbefen.mall.model.ServerUser
import cn.garbefen.mall.model.ServerUserInfo
import cn.garbefen.mall.model.User
import cn.garbefen.mall.model.UserLoginStatusErrorEvent
import cn.garbefen.mall.ui.activity.LoginActivity
import cn.garbefen.mall.util.ext.deleteAll
import cn.garbefen.mall.util.ext.queryFirst
import cn.garbefen.mall.util.ext.save

import com.umeng.analytics.MobclickAgent

/**
 * UIM-User Info Manage class
 */
object UIM {
    val uid
        get() = user?.id

    val token
        get() = user?.token

    val phoneType
        get() = Build.MODEL

    /**
     * Read from storage once at initialization; afterwards login and logout change it, and uid and
     * token are derived from it.
     */
    var user: User? = User().queryFirst()

    fun isLoggedIn(): Boolean = user != null

    //认证状态
    var certificationState: Int? by HawkDelegate()
    //用户认证寄语
    var review_msg : String? by HawkDelegate()
    //用户真实姓名
    var truename:String? by HawkDelegate()
    //用户身份证号码
    var idcard:String? by HawkDelegate()


    /**
     * Returns false and opens LoginActivity when nobody is logged in, so callers can stop their
     * action.
     */
    fun checkUser(): Boolean {
        if (user == null) {
            LoginActivity.start()
            return false
        }
        return true
    }

    fun login(user: User) {
        user.apply {
            MobclickAgent.onProfileSignIn(id.toString())
            // Inside copy, token is the incoming user's; when it is null the current UIM.token is
            // kept. Example: stored token present and incoming token null gives a saved copy that
            // keeps the stored token.
            copy(token = token ?: UIM.token).apply { UIM.user = this }.save()

        }
    }

    fun login(serverUser: ServerUser) {
        serverUser.run {
            // A missing info block sets certification to 0, while the other three fields become
            // null.
            certificationState = info?.certification_state?:0
            truename = info?.member_truename
            review_msg = info?.review_msg
            idcard = info?.card_id
            // When toUser returns null, the user in memory and in storage stays unchanged,
            // although the certification fields above were already overwritten.
            toUser()?.apply {
                MobclickAgent.onProfileSignIn(id.toString())
                copy(token = token ?: UIM.token).apply { UIM.user = this }.save()
            }
        }
    }

    fun login(serverUser: ServerUserInfo) {
        serverUser.run {
            certificationState = certification_state
            truename = member_truename
            UIM.review_msg = serverUser.review_msg
            idcard = card_id
            toUser().apply {
                MobclickAgent.onProfileSignIn(id.toString())
                copy(token = token ?: UIM.token).apply { UIM.user = this }.save()
            }
        }
    }
    fun onUserInfoLoadFromServer(info: ServerUserInfo) = login(info)

    fun updateUser(info: ServerUserInfo) = login(info)

    /**
     * The RxBus post comes after user is null and storage is cleared, so listeners that check
     * isLoggedIn see false.
     */
    fun logout() {
        certificationState=0
        PackageHolder.clear()
        LargePackageHolder.clear()
        MobclickAgent.onProfileSignOff()
        user = null
        User().deleteAll()
        RxBus.post(UserLoginStatusErrorEvent())
    }

    fun logoutForLogin() {
        certificationState=0
        PackageHolder.clear()
        LargePackageHolder.clear()
        MobclickAgent.onProfileSignOff()
        user = null
        User().deleteAll()
        RxBus.post(UserLoginStatusErrorEvent())
        // Unlike logout, this also opens LoginActivity through startClear.
        LoginActivity.startClear()
    }

    val addr: String
        get() = ""
}
