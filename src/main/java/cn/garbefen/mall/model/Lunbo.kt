/*
 * Image, title, link type and link, each defaulting to an empty string.
 */
package cn.garbefen.mall.model

data class Lunbo(
    val img: String="",
    val title: String="",
    val url_type: String="",
    val url: String=""
)
