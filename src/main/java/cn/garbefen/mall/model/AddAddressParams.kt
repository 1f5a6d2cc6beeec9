/*
 * Wraps a member id with an address serialized to a JSON string by the shared Gson.
 */
package cn.garbefen.mall.model

import cn.garbefen.mall.api.Apis

data class AddAddressParams(
    val member_id: Int?,
    val data: String
) {
    constructor(member_id: Int?, data: AddressParam
    ) : this(
        member_id,
        Apis.gson.toJson(data)
    )
}
