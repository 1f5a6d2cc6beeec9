package cn.garbefen.mall.model

    /**
     * goods
     */
    data class HomeItemGoods(val gid: Int = 0
                               ,val goods_commonid: Int= 0
                               ,val goods_name: String = ""
                               ,val goods_rent: String = ""
                               ,val goods_marketprice: String = ""
                               ,val is_zero: Int= 0
                               ,val brand_name: String= ""
                               ,val img: String= ""
                               ,val goods_purchase: String= ""
                               ,val goods_deposit: String= ""
    ,val is_overseas: Int = 0)
