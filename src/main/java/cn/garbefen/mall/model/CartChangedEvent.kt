package cn.garbefen.mall.model

/**
 * 상품 장바구니가 변경되였을때 이벤트를 보냅니다.
 */
class CartChangedEvent : Event() {
}
