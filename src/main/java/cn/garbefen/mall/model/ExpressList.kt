/*
 * Pairs an ExpressItem list, empty by default, with a nullable state that defaults to 0.
 */
package cn.garbefen.mall.model

data class ExpressList(val list: List<ExpressItem> = emptyList(),
                       val state: Int? = 0)
