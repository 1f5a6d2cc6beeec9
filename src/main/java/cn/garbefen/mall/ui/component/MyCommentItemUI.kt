/*
 * Builds one comment list item with Anko: a row with a round avatar and the commenter's name, then
 * a date line, the comment text, a 1dp divider and the goods view from CommentListActivityGoodsUI.
 * createView must run before data is set, because the data setter writes into the lateinit views
 * and root that createView assigns. Setting data fills these views from one Comment and hides the
 * whole item when it is null.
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
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Date
import khronos.toString
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * 评价ui
 *
 */
class MyCommentItemUI : AbsAnkoComponent<Comment> {
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            // Kept so the data setter can show or hide the whole item.
            root = this
            layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent)
            horizontalPadding = 12.dp
            verticalPadding = 12.dp
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                // Shows a placeholder until the avatar loads, with no fade-in, over a light
                // background, cropped to a circle.
                ivHead = simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    hierarchy.setBackgroundImage(ColorDrawable(cf2))
                    hierarchy.roundingParams = RoundingParams.asCircle()
                }.lparams(40.dp, 40.dp)
                // Fixed 12dp gap between avatar and name; weight 0 keeps it from stretching.
                space().lparams(12.dp, height = 0, weight = 0f)
                tvName = textView {
                    textSize = 14f
                    textColor = c33
                    // Sample texts like this one stay visible only until data is set.
                    text = "风吹过的街道"
                }
            }.lparams(width = matchParent)
            tvDate = textView {
                textSize = 12f
                textColor = c99
                verticalPadding = 8.dp
                text = "01-10"
            }
            tvContent = textView {
                verticalPadding = 8.dp
                textSize = 14f
                textColor = c33
                text = "好"
            }
            view {
                lparams(matchParent, 1.dp) {
                }
                backgroundColor = 242.gray.opaque
            }
            // The delegate context adds the goods views into this vertical layout; their data
            // comes from the same Comment in the setter.
            goodsUI.createView(AnkoContext.Companion.createDelegate(this))
            space().lparams(0, 12.dp, weight = 0f)

        }

    }

    override var data: Comment? = null
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so an empty item takes no space in the list.
            root.visibility = if (value != null) View.VISIBLE else View.GONE

            // On null the views keep their previous text, but the item is hidden.
            value?.apply {
                goodsUI.data = this
                tvName.text = this.geval_frommembername
                tvContent.text = this.geval_content
                // The add time is read as seconds and multiplied by 1000 for milliseconds, e.g.
                // 1500000000 becomes 1500000000000, then formatted as year-month-day.
                tvDate.text = Date(this.geval_addtime.toLong() * 1000).toString("yyyy-MM-dd")
                val avatar = this.member_avatar
                val layoutParams = ivHead.layoutParams
                // With the 40dp by 40dp lparams from createView, this branch runs whenever an
                // avatar URL exists, and realHeight is 40dp.
                if (layoutParams != null && layoutParams.width > 0 && avatar != null) {
                    val realHeight = if (layoutParams.height > 0) layoutParams.height
                    else (ivHead.aspectRatio * ivHead.width).toInt()
                    val realWidth = layoutParams.width
                    ivHead.setImageUrlWith(avatar, realWidth, realHeight)
                } else {
                    // Reached when no size is known or the avatar is null; reusing the old
                    // controller lets Fresco recycle it.
                    ivHead.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(ivHead.controller)
                            .setUri(avatar)
                            .setAutoPlayAnimations(true)
                            .build()
                }

            }
        }
    private lateinit var ivHead: SimpleDraweeView
    private lateinit var tvName: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvDate: TextView
    private lateinit var root: View
    private val goodsUI = CommentListActivityGoodsUI()

}
