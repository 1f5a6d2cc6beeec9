package cn.garbefen.mall.model

/**
 * The request home data items
 * 请求首页商品列表的参数
 */
data class HomeItemsParams(val page: Int, val count: Int)
