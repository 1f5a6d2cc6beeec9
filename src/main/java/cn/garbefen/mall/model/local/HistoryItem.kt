/*
 * Browsing-history entry whose Unix-seconds time becomes day keys and labels; gid -1 marks a
 * header row.
 */
package cn.garbefen.mall.model.local

import khronos.toString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class HistoryItem(val gid: Int = 0,
                       val browsetime: Int = 0,
                       val brand_name: String? = "",
                       val goods_name: String? = "",
                       val goods_rent: String = "",
                       val goods_image: String = "") {

    /**
     * Formats in the default locale and time zone as a yyyyMMdd number, so a later day always
     * gives a larger value.
     */
    fun getDay(): Long {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Multiplying by 1000L makes the product Long, avoiding Int overflow.
        return sdf.format(Date(browsetime * 1000L)).toLong()
    }

    fun getDayString(): String = Date(browsetime * 1000L).toString("yyyy-MM-dd")

    fun isHeader() = gid == -1
}
