/*
 * Holds a version-check response with update and service contact details; every field is nullable
 * and defaults to an empty string or 0.
 */
package cn.garbefen.mall.model

data class VersionResp(
    val server_tel: String? = "",
    val server_time_start: String? = "",
    val server_time_end: String? = "",
    val web: String? = "",
    val web_email: String? = "",
    val update_content: String? = "",
    val apk_url: String? = "",
    val version_no: String? = "",
    val is_update: Int? = 0
) {
    /**
     * True only when is_update is exactly 1; null, 0 or any other value gives false.
     */
    val force: Boolean
        get() = is_update != null && is_update == 1
}
