/*
 * Pairs an optional member id with EditUserInfoData serialized to JSON text through Apis.gson.
 */
package cn.garbefen.mall.model

import cn.garbefen.mall.api.Apis

/**
 * 职责：修改个人信息请求接口时的入参
 */
data class EditUserInfoParams    //字符串化的个人资料
(val member_id: Int?, val edit_data: String) {
    constructor(member_id: Int?, data: EditUserInfoData) : this(member_id, Apis.gson.toJson(data)) {}
}
