/*
 * Holds one alphabet group: its letter and the brands listed under it.
 */
package cn.garbefen.mall.model

data class Brandlist(
    val alphabet: String = "",
    val brandlist: List<BrandItem> = emptyList()
)
