/*
 * Banner record whose fields all have defaults: empty strings, and a type of -1.
 */
package cn.garbefen.mall.model

data class TopBanner(val img: String = "",
                     val title: String = "",
                     val url_type: String = "",
                     val type: Int = -1,
                     val url: String = "")
