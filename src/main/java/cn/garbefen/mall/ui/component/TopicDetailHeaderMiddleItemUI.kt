/*
 * Shows one product cell as an image, a brand line, a name line and a daily-rent line, and opens
 * that product's detail screen when tapped. The `data` setter and `createView` both write the same
 * fields into the views, so data may arrive before or after the views are built. The view fields
 * stay null until `createView` runs. A setter call before that only stores the value, which
 * `createView` then reads.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.TopicGoods
import cn.garbefen.mall.ui.activity.GoodsDetailActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class TopicDetailHeaderMiddleItemUI : AbsAnkoComponent<TopicGoods> {

    /**
     * A null value is stored but leaves whatever text and image the views already show.
     */
    override var data: TopicGoods? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value != null) {
                // The image is requested at a third of the screen width, which matches the three
                // equal-weight cells the topic header lays out in one row.
                iv?.setImageUrlWith(value.goods_image, UiUtils.screenWidth() / 3)
                tvGoodsBrand?.text = value.brand_name
                tvGoodsName?.text = value.goods_name
                // For example, a goods_rent of 12 is shown as 12元/天.
                tvGoodsRent?.text = "${value.goods_rent}元/天"
            }
        }

    /**
     * These are kept after `createView` so that later `data` assignments can update the views in
     * place.
     */
    private var iv: SimpleDraweeView? = null
    private var tvGoodsBrand: TextView? = null
    private var tvGoodsName: TextView? = null
    private var tvGoodsRent: TextView? = null

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            gravity = Gravity.CENTER_HORIZONTAL
            horizontalPadding = horizontalPaddingCommon

            iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                hierarchy.fadeDuration = 0
                // Height follows the matched width through this fixed ratio, which lets the
                // wrapContent height resolve.
                aspectRatio = 1.7943548f
                // This covers data assigned before the view existed. Without it the image would
                // stay on the placeholder until the next `data` assignment.
                setImageUrlWith(data?.goods_image, UiUtils.screenWidth() / 3)
            }.lparams(matchParent, wrapContent)

            tvGoodsBrand = textView {
                textColor = c33
                textSize = 14f
                singleLineTruncateAtEnd()
                padding = 2.dp
                text = data?.brand_name
            }.lparams(wrapContent, wrapContent)

            tvGoodsName = textView {
                textColor = c99
                textSize = 12f
                singleLineTruncateAtEnd()
                padding = 2.dp
                text = data?.goods_name
            }.lparams(wrapContent, wrapContent)

            tvGoodsRent = textView {
                textColor = colorAccent
                textSize = 12f
                singleLineTruncateAtEnd()
                padding = 2.dp
                // When data is null the text stays empty instead of showing "null元/天".
                text = data?.let { "${it.goods_rent}元/天" }
            }.lparams(wrapContent, wrapContent)

            // The whole cell is clickable. With no data or a null gid the tap does nothing, and
            // otherwise gid is converted with toInt before it is passed on.
            setOnClickListener {
                data?.gid?.let { GoodsDetailActivity.start(it.toInt()) }
            }
        }
    }
}
