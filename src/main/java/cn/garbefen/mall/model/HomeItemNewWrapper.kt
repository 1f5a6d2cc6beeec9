package cn.garbefen.mall.model

/**
 * 顶级wrapper
 */
data class HomeItemNewWrapper(val topBanner: List<TopBanner> = listOf(),
                              val topWord: List<String> = listOf(),
                              val data: List<HomeItemNewData> = listOf())
