/*
 * Shows one ordered item as a row with a 72dp image, the goods name and the daily rent. Assigning
 * data fills those three views; createView must have run first because they are lateinit. A tap on
 * the row opens the goods detail screen for whatever item is bound at that moment.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions

import org.jetbrains.anko.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CommentActivityGoodsUI : AbsAnkoComponent<OrderListItem> {

    private lateinit var iv: SimpleDraweeView
    private lateinit var tvGoodsName: TextView
    private lateinit var tvRent: TextView

    override var data: OrderListItem? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value != null) {
                // The image is decoded at a 72dp square, the same size the view is given below, so
                // Fresco does not keep a larger bitmap than it draws.
                iv.setImageUrlWithResizing(value.goods_image, ResizeOptions.forSquareSize(72.dp))
                tvGoodsName.text = value.goods_name
                // For a goods_rent of 45 this shows "¥ 45 /天".
                tvRent.text = "¥ ${value.goods_rent} /天"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.verticalLayout {
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                verticalPadding = 24.dp
                horizontalPadding = horizontalPaddingCommon

                iv = simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                }.lparams(width = 72.dp, height = 72.dp)

                verticalLayout {
                    tvGoodsName = textView {
                        textColor = c33
                        singleLineTruncateAtEnd()
                    }

                    // A fixed 8dp gap separates the name from the rent line.
                    space().lparams(width = 0, height = 8.dp)

                    tvRent = textView().lparams(width = wrapContent, height = wrapContent)
                }.lparams(width = 0, height = wrapContent, weight = 1f)

                // gid is read when the tap happens, not when the view is built, so a rebound row
                // opens its current item. A null data or gid makes the tap do nothing.
                onClick {
                    val gid = data?.gid
                    if (gid != null) {
                        GoodsDetailActivity.start(gid)
                    }
                }
            }.lparams(matchParent, wrapContent)
        }
    }
}
