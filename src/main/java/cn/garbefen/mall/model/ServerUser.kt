/*
 * Parcelable server user record; toUser builds a User from info and token, and isRegister tests
 * role.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ServerUser(val info: ServerUserInfo?,
                      private val role: String,
                      private val token: String) : Parcelable {
    /**
     * Returns null when info is null; otherwise the inner return leaves toUser with the built
     * User.
     */
    fun toUser(): User? {
        return info?.run {
            return User(member_id, member_name, member_nickname, member_sex, member_mobile, member_avatar, member_sign, token)
        }
    }

    fun isRegister(): Boolean = role == "register"
}
