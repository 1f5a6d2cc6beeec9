package cn.garbefen.mall.model

/**
 * 职责：修改个人资料时封装的数据
 */
data class EditUserInfoData(
    val member_sex: Int,
    val member_name: String?,
    val member_nickname: String?,
    val member_sign: String?,
    val member_avatar: String?
) {
}
