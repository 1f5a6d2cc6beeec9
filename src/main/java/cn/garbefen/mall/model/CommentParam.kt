/*
 * Carries one review submission for an order: three separate scores, the text and an optional
 * image.
 */
package cn.garbefen.mall.model

data class CommentParam(
    val order_id: Int,
    val gid: Int?,
    val member_id: Int?,
    val scores: Int,
    val scores_express: Int,
    val scores_service: Int,
    val content: String,
    val image: String? = null
)
