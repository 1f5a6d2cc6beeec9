package cn.garbefen.mall.model

/**
 * Point total as a Long with its Integral entries, defaulting to zero and empty.
 */
data class PointWrapper(val integralSum: Long = 0, val integralList: List<Integral> = listOf())
