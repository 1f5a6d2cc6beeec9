package cn.garbefen.mall.model

/**
 * Nullable left and right bounds with a required type; unlike the other events here, it does not
 * extend Event.
 */
data class PriceRangeSelectedEvent(val left: Int?, val right: Int?, val type: Int)
