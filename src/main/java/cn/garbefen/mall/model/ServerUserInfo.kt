/*
 * Holds one member's profile record. @Parcelize makes it Parcelable, so it can be passed between
 * Android components in an Intent or Bundle. isMale checks sex, and toUser converts the record to
 * the app's User.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ServerUserInfo(
    val member_id: Int,
    val member_name: String?,
    val member_avatar: String?,
    val member_sign: String?,
    val member_nickname: String?,
    val card_id: String?,
    val review_msg: String?,
    val member_truename: String?,
    val member_sex: Int = 2,
    val certification_state: Int = 0,
    val member_mobile: String
) : Parcelable {

    /**
     * Since member_sex defaults to 2, a record built without a sex value makes isMale return true.
     */
    fun isMale(): Boolean = member_sex == 2

    /**
     * member_name goes into name; the card, review, truename and certification fields are dropped.
     */
    fun toUser(): User = User(
        id = member_id,
        name = member_name,
        nickname = member_nickname,
        sex = member_sex,
        phone = member_mobile,
        avatar = member_avatar,
        sign = member_sign
    )
}
