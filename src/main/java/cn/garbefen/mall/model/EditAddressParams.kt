/*
 * Pairs an optional address id with address data serialized to a JSON string by Apis.gson.
 */
package cn.garbefen.mall.model

import cn.garbefen.mall.api.Apis

/**
 * 职责：新增或修改地址的入参
 */
data class EditAddressParams    //字符串化的地址信息
(
    val address_id: Int?,
    val edit_data: String
) {
    constructor(address_id: Int?, edit_data: AddressParam) : this(address_id, Apis.gson.toJson(edit_data)) {}
}
