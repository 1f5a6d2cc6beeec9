/*
 * Address fields, all nullable, that AddAddressParams turns into JSON; unlike Address, it has no
 * area_info, tel_phone or is_default.
 */
package cn.garbefen.mall.model

data class AddressParam(val member_id: Int?,

                        val true_name: String?, // 姓名

                        val area_id: Int?, // 区域id

                        val city_id: Int?, // 城市id

                        val province_id: Int?, // 省id

                        val address: String?, // 详细地址

                        val mob_phone: String? // 手机号

)
