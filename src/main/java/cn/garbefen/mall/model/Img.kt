package cn.garbefen.mall.model

/**
 * 图片对象
 */
data class Img(val goods_image: String)
