package cn.garbefen.mall.model

    /**
     * goodsData
     */
    data class HomeItemNewData(val lunbo: List<TopBanner> = listOf(),
                               val goodsArr: List<HomeItemGoods> = listOf())
