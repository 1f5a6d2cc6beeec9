/*
 * Groups an ExpressItem list and a state with logistic code and shipper code, name and phone, all
 * non-null and defaulting to empty or 0.
 */
package cn.garbefen.mall.model

data class ExpressWrapper(val list: List<ExpressItem> = emptyList(),
                          val state: Int = 0,
                          val logistic_code: String = "",
                          val shipper_code: String = "",
                          val shipper_name: String = "",
                          val shipper_phone: String = "")
