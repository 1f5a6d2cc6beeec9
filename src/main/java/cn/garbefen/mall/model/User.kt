/*
 * A user's profile and login token, stored by Realm and passed between Android components as a
 * Parcelable.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import io.realm.RealmObject
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor that Realm
 * requires.
 */
@open
@SuppressLint("ParcelCreator")
@Parcelize
data class User(
    var id: Int? = null,
    var name: String? = null,
    var nickname: String? = null,
    var sex: Int = 0,
    var phone: String? = null,
    var avatar: String? = null,
    var sign: String? = null,
    var token: String? = null
) : RealmObject(), Parcelable
