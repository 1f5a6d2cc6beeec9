/*
 * Holds a buy button's Int show flag, its link and its text.
 */
package cn.garbefen.mall.model

data class BuyButton(val isShowBuyBtn: Int = 0, val buyBtnUrl: String = "", val buyBtnText: String ="")
