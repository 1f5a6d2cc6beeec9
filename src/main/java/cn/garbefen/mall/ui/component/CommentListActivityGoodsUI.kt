/*
 * Builds one row for a Comment: a goods thumbnail, the goods name and a daily rent line, and
 * tapping the row opens the goods detail screen. createView has to run before data is assigned,
 * because the data setter writes into the lateinit views that createView captures. Assigning data
 * chooses how the image loads, either as a request sized from the image view's layout params or
 * through a plain Fresco controller. The click listener reads data when the tap happens, so it
 * follows the most recent assignment.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.model.Comment
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class CommentListActivityGoodsUI : AbsAnkoComponent<Comment> {

    private lateinit var iv: SimpleDraweeView
    private lateinit var tvGoodsName: TextView
    private lateinit var tvRent: TextView

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {

        linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            verticalPadding = getDp(4)

            simpleDraweeView {
                // The placeholder shows until the image arrives, and a zero fade duration makes
                // the real image replace it at once.
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
            }.lparams(width = getDp(72), height = getDp(72)).let { iv = it }

            space {

            }.lparams(width = getDp(8), height = 0, weight = 0f)

            verticalLayout {

                textView {
                    textColor = c33
                    singleLineTruncateAtEnd()
                }.let { tvGoodsName = it }

                space {

                }.lparams(width = 0, height = getDp(8), weight = 0f)

                textView {

                }.lparams { }.let { tvRent = it }

            }.lparams(width = 0, height = wrapContent, weight = 1f)

            // Nothing happens on a tap if no Comment is bound yet or if its geval_goodsid is null.
            setOnClickListener {
                data?.let {
                    it.geval_goodsid?.let {
                        GoodsDetailActivity.start(it)
                    }
                }
            }
        }

    }

    /**
     * Only lint's warning about building setText text by concatenation is suppressed, and it
     * applies to the setter.
     */
    @set:SuppressLint("SetTextI18n")
    override var data: Comment? = null
        set(value) {
            field = value

            // Assigning null stores it but leaves the views showing the previous comment's
            // content.
            value?.let {
                with(iv) {
                    when {
                        // The lparams above give the image a 72dp width and height, so a non-null
                        // goods_image always takes this branch and h is the 72dp layout height.
                        it.goods_image != null && layoutParams != null && layoutParams.width > 0 -> {
                            val w = layoutParams.width
                            val h = if (layoutParams.height > 0) {
                                layoutParams.height
                            } else {
                                // 根据控件的宽度(width)和比例(aspectRatio)计算高度
                                (aspectRatio * width).toInt()
                            }
                            setImageUrlWith(it.goods_image, w, h)
                        }
                        else -> controller = Fresco.newDraweeControllerBuilder().apply {
                            oldController = controller
                            setUri(it.goods_image)
                            autoPlayAnimations = true
                        }.build()
                    }
                }

                tvGoodsName.text = it.goods_name
                // For example, a goods_rent of 15 is shown as "¥ 15 /天".
                tvRent.text = "¥ ${it.goods_rent} /天"
            }
        }

}
