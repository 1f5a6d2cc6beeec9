/*
 * Realm-stored area node holding an id, a name, a parent id, a sort value, a depth and a nested
 * list of child areas, forming a tree. toString returns the name, or blank when it is null.
 */
package cn.garbefen.mall.model

import io.realm.RealmList
import io.realm.RealmObject

@open
data class Area(
    var area_id : Int? = -1,
    var area_name : String? = null,
    var area_parent_id : Int? = null,
    var area_sort : Int? = null,
    var area_deep : Int? = null,
    var area : RealmList<Area>? = null
) : RealmObject(){

    override fun toString(): String {
        return area_name?:""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Area) {
            if (area_id == other.area_id && area_name == other.area_name && area_parent_id == other.area_parent_id && area_sort == other.area_sort && area_deep == other.area_deep && area == other.area) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Mixes the same six fields that equals compares with a factor of 31, so equal areas hash
        // alike; a null field contributes 0 through Kotlin's nullable hashCode.
        var r = area_id.hashCode()
        r = 31 * r + area_name.hashCode()
        r = 31 * r + area_parent_id.hashCode()
        r = 31 * r + area_sort.hashCode()
        r = 31 * r + area_deep.hashCode()
        r = 31 * r + area.hashCode()
        return r
    }
}
