package cn.garbefen.mall.model

/**
 * Description: 选择分类的event

 */
data class GoodsCategorySelectedEvent(
        val category: List<Int>? = null,
        val scene: CategoryTag? = null,
        val season: CategoryTag? = null,
        val newest: Newest? = null,
        val type: Int = 0
) : Event()
