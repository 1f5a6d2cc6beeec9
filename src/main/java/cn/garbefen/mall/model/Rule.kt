/*
 * Holds spec_name and sp_value_name; both are nullable but default to empty strings.
 */
package cn.garbefen.mall.model

data class Rule(
        val spec_name: String?   = "",
        val sp_value_name: String? = ""
)
