/*
 * Pairs a list of card models with a balance string, both empty by default.
 */
package cn.garbefen.mall.model

data class CardWrapper(val cartList: List<CardModel> = emptyList(),
                       val balance: String = "") {
}
