package cn.garbefen.mall.model

/**
 * 상품 카드가 클릭됬을때, 제출합니다.
 */
data class CardModelSelectedEvent(val card: CardModel?) : Event()
