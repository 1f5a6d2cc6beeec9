/*
 * Builds, with Anko, one horizontal row for an extra goods item: an image, a name and description
 * column, and a delete icon. createView must run before data is assigned, because the setter
 * writes to the lateinit views that createView fills in. Assigning data shows or hides the whole
 * row and fills its views. Tapping the delete icon posts a DeleteExtraGoodsEvent with the bound
 * item through RxBus and leaves the removal to whoever listens for it.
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
import cn.garbefen.mall.model.DeleteExtraGoodsEvent
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderConfirmExtraGoodsItemUI : AbsAnkoComponent<OrderPreviewExtraGoodsItem> {

    private lateinit var root: View
    private lateinit var ivGoods: SimpleDraweeView
    private lateinit var tvGoodsName: TextView
    private lateinit var tvDesc: TextView

    @set:SuppressLint("SetTextI18n")
    override var data: OrderPreviewExtraGoodsItem? = null
        set(value) {
            field = value
            // A null item hides the row with GONE so it takes no space, and a later non-null item
            // makes the same row visible again.
            root.visibility = if (value == null) View.GONE else View.VISIBLE
            value?.apply {
                tvGoodsName.text = goods_name
                val uri = goods_image
                val params = ivGoods.layoutParams
                // The sized image loader is used only when the view has a positive layout width
                // and a URI exists. Because createView sets lparams(60.dp, 60.dp), the sized path
                // is normally taken, and otherwise a plain Fresco controller reuses the old one.
                if (params != null && params.width > 0 && uri != null) {
                    // If the layout height is not positive, the height is aspectRatio times the
                    // measured width, so before layout, when the width is 0, it comes out as 0.
                    val h = if (params.height > 0) params.height else (ivGoods.aspectRatio * ivGoods.width).toInt()
                    ivGoods.setImageUrlWith(uri, params.width, h)
                } else
                    ivGoods.controller = Fresco.newDraweeControllerBuilder().setOldController(ivGoods.controller)
                            .setUri(uri).setAutoPlayAnimations(true).build()

                tvDesc.text = goods_desc
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        linearLayout {
            root = this
            gravity = Gravity.CENTER_VERTICAL
            backgroundResource = R.drawable.bg_ripple_fff
            verticalPadding = 8.dp
            horizontalPadding = horizontalPaddingCommon
            ivGoods = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                // A fade duration of 0 makes a loaded image replace the placeholder at once.
                hierarchy.setFadeDuration(0)
            }.lparams(60.dp, 60.dp)
            space().lparams(12.dp, 0, 0f)
            verticalLayout {
                tvGoodsName = textView {
                    textColor = c33
                    textSize = 13f
                    singleLineTruncateAtEnd()
                }
                space().lparams(0, 6.dp, 0f)
                tvDesc = textView { textSize = 13f }.lparams()
            }.lparams(0, wrapContent, 1f)
            imageView {
                backgroundResource = R.drawable.bg_ripple_icon
                val padding = 8.dp
                setPadding(padding, padding, padding, padding)
                // The item is read at click time, so the event carries the item currently bound,
                // and nothing is posted while data is null.
                onClick { data?.apply { RxBus.post(DeleteExtraGoodsEvent(this)) } }
                setImageResource(R.mipmap.ic_delete_extra_goods)
            }.lparams(wrapContent, wrapContent) { horizontalMargin = 4.dp }
            // The empty listener makes the row clickable, so its ripple background reacts to taps
            // without triggering any action.
            onClick { }
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        }
    }
}
