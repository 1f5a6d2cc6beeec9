/*
 * Renders one product comment as a vertical card: a circular avatar and name row, a date, the
 * text, and a row of up to three square images. createView must run first, because it builds the
 * views and stores them in the lateinit fields. Only after that may data be assigned, since its
 * setter copies the comment into those views. Assigning null hides the whole card and leaves the
 * previous contents in place.
 */
package cn.garbefen.mall.ui.component

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.model.Comment
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.simpleDraweeView

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

import java.util.Date

import khronos.toString

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.space

class CommentItemUI : AbsAnkoComponent<Comment> {

    /**
     * Used only to size image decoding, one third of the screen width each, to match the three
     * image views built below.
     */
    private val MAX_IMG_NUM = 3

    override var data : Comment? = null
        set(value) {
            field = value
            // Toggling root's visibility assumes createView has already run; before that, root is
            // uninitialized and this line throws.
            root.visibility = if(value!=null){View.VISIBLE}else{View.GONE}
            value?.let { comment ->
                tvName.text = comment.geval_frommembername
                tvContent.text = comment.geval_content
                // The field is treated as seconds and multiplied by 1000 because Date expects
                // epoch milliseconds.
                tvDate.text = Date(1000 * comment.geval_addtime).toString("yyyy-MM-dd")
                // The decode size matches the 40dp avatar view, so the full-size image is not held
                // in memory.
                ivHead.setImageUrlWithResizing(comment.member_avatar, ResizeOptions.forSquareSize(40.dp))

                // Only the emptiness of geval_image decides whether the row shows; the three loads
                // below run either way.
                vImg.visibility = if(comment.geval_image.isNotEmpty()){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                // On a 1080px-wide screen each image is decoded at 360px square. Each cell is
                // drawn slightly smaller, because of the padding and spacers.
                iv0.setImageUrlWithResizing(comment.getImg0(), ResizeOptions.forSquareSize(UiUtils.screenWidth()/MAX_IMG_NUM))
                iv1.setImageUrlWithResizing(comment.getImg1(), ResizeOptions.forSquareSize(UiUtils.screenWidth()/MAX_IMG_NUM))
                iv2.setImageUrlWithResizing(comment.getImg2(), ResizeOptions.forSquareSize(UiUtils.screenWidth()/MAX_IMG_NUM))

            }
        }

    private lateinit var root : View
    private lateinit var ivHead : SimpleDraweeView
    private lateinit var tvName : TextView
    private lateinit var tvDate : TextView
    private lateinit var tvContent : TextView

    private lateinit var vImg : View
    private lateinit var iv0 : SimpleDraweeView
    private lateinit var iv1 : SimpleDraweeView
    private lateinit var iv2 : SimpleDraweeView


    override fun createView(ui: AnkoContext<ViewGroup>): View= with(ui) {
        verticalLayout {
            // Kept so the data setter can hide or show the whole card.
            root = this
            // MarginLayoutParams is used because the parent's layout type is not known here.
            layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent)
            horizontalPadding = 12.dp
            verticalPadding = 12.dp

            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                ivHead = simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder , ScalingUtils.ScaleType.CENTER_INSIDE )
                    // A duration of zero shows loaded images at once, with no fade-in.
                    hierarchy.fadeDuration = 0
                    // The cf2 background fills the circle behind the placeholder or a transparent
                    // avatar.
                    hierarchy.setBackgroundImage(ColorDrawable(cf2))
                    hierarchy.roundingParams = RoundingParams.asCircle()

                }.lparams(width = 40.dp, height = 40.dp)
                space().lparams(width = 12.dp, height = 0, weight = 0f)
                // The literal texts only preview the layout and are replaced when a non-null
                // comment is set.
                tvName = textView("风吹过的街道") {
                    textSize = 14f
                    textColor = c33
                }
            }.lparams(width = matchParent)
            tvDate = textView("01-10") {
                textSize = 12f
                textColor = c99
                verticalPadding = 8.dp
            }
            tvContent = textView("好"){
                verticalPadding = 8.dp
                textSize = 14f
                textColor = c33
            }

            // With width 0 and equal weight 1f, the three views split the row width evenly.
            // aspectRatio 1f then makes each one as tall as it is wide.
            vImg = linearLayout {
                iv0 = simpleDraweeView{
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder , ScalingUtils.ScaleType.CENTER_INSIDE )
                    hierarchy.fadeDuration = 0
                    aspectRatio = 1f
                }.lparams(width = 0, height = wrapContent, weight = 1f)

                space().lparams(width = 16.dp, height = 0, weight = 0f)

                iv1 = simpleDraweeView{
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder , ScalingUtils.ScaleType.CENTER_INSIDE )
                    hierarchy.fadeDuration = 0
                    aspectRatio = 1f
                }.lparams(width = 0, height = wrapContent, weight = 1f)

                space().lparams(width = 16.dp, height = 0, weight = 0f)

                iv2 = simpleDraweeView{
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder , ScalingUtils.ScaleType.CENTER_INSIDE )
                    hierarchy.fadeDuration = 0
                    aspectRatio = 1f
                }.lparams(width = 0, height = wrapContent, weight = 1f)
            }

            // Adds a fixed 12dp gap below the image row, on top of the 12dp padding.
            space().lparams(width = 0, height = 12.dp, weight = 0f)
        }

    }

}
