package cn.garbefen.mall.model

import java.util.Date

/**
 * A missing addtime stays 0, so date becomes the epoch instant.
 */
data class BalanceUsage(
        val money: String? = "",
        val addtime: Long = 0,
        val log_name: String? = ""
) {
    // addtime is in seconds, Date expects milliseconds
    val date: Date
        get() = Date(addtime * 1000)
}
