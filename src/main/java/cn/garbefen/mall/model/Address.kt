/*
 * Address record that is both a Realm object and a Parcelable. Every field has a default, which
 * gives the no-argument construction Realm needs, and -1 marks ids that are not set.
 */
package cn.garbefen.mall.model

import android.annotation.SuppressLint
import android.os.Parcelable
import io.realm.RealmObject
import kotlinx.android.parcel.Parcelize

@open
@SuppressLint("ParcelCreator")
@Parcelize
data class Address(
    var address_id: Int = -1,
    var member_id: Int = -1,
    var true_name: String? = null,
    var area_id: Int = -1,
    var city_id: Int = -1,
    var province_id: Int = -1,
    var area_info: String? = null,
    var address: String? = null,
    var tel_phone: String? = null,
    var mob_phone: String? = null,
    var is_default: Int = 0  // 1默认 0否
) : RealmObject(), Parcelable {
    /**
     * Only the value 1 counts as default; 0 or any other value gives false.
     */
    fun isDefault() = is_default == 1
}
