package cn.garbefen.mall.model

/**
 * Img upload result
 * 图片上传成功结果
 */
data class ImgUploadResult(val name: String, val ossurl: String)
