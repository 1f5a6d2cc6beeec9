/*
 * Holds one review with its author, time, text, attached images and the reviewed goods, all with
 * defaults. The getImg methods hand out the first three images by position.
 */
package cn.garbefen.mall.model

data class Comment(
    val geval_id: Int? = 0,
    val geval_content: String? =  "",  // 评论内容
    val geval_addtime: Long = 0L,      // 评论发表时间
    val geval_image: List<String> = emptyList(),              // 评论附加图片
    val geval_frommembername: String? = "",   // 评价人名字
    val member_avatar: String? = "",           // 评论者头像
    val goods_name: String? = null,
    val goods_rent: String? = null,
    val geval_goodsid:Int?=null,
    val goods_image: String? = null
) {
    /**
     * Each getter checks the list size before indexing, so with one image getImg1 and getImg2
     * return null instead of throwing.
     */
    fun getImg0():String?{
        return if(geval_image.isNotEmpty()) geval_image[0] else null
    }
    fun getImg1():String?{
        return if(geval_image.size>1) geval_image[1] else null
    }
    fun getImg2():String?{
        return if(geval_image.size>2) geval_image[2] else null
    }
}
