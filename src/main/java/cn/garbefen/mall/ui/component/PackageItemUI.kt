/*
 * Builds a white list row for one GoodsDetailDetail: a 70dp image, the brand and goods name, the
 * daily rent, and a delete icon. createView must run before data is assigned, since the setter
 * writes into lateinit views that only createView assigns. Assigning data loads the image and
 * fills both text lines. Tapping the icon removes the current item's gid from both PackageHolder
 * and LargePackageHolder. The root sets RecyclerView layout params on itself so it can serve as an
 * item view.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.GoodsDetailDetail
import cn.garbefen.mall.util.LargePackageHolder
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setImageUrlWith

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class PackageItemUI : AbsAnkoComponent<GoodsDetailDetail> {

    private lateinit var iv: SimpleDraweeView
    private lateinit var tvName: TextView
    private lateinit var tvRent: TextView

    override var data: GoodsDetailDetail? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            value?.let {
                val url = it.goods_image
                val params = iv.layoutParams
                // A resized load needs a positive layout width and a url; createView fixes the
                // params at 70dp, so normally both width and height come from them.
                if (params != null && params.width > 0 && url != null) {
                    // A non-positive height falls back to aspectRatio times the measured width,
                    // e.g. ratio 0.5 and width 200 px give 100 px.
                    val height = if (params.height > 0) params.height else (iv.aspectRatio * iv.width).toInt()
                    iv.setImageUrlWith(url, params.width, height)
                } else {
                    // Size unknown: load the uri without resizing
                    iv.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(iv.controller)
                            .setUri(url)
                            .setAutoPlayAnimations(true)
                            .build()
                }
                // A null brand or goods name prints as the text "null", because Kotlin string
                // templates format null that way.
                tvName.text = "${it.brand_name}/${it.goods_name}"
                tvRent.text = "¥ ${it.goods_rent} / 天"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        with(ui) {
            return linearLayout {
                backgroundColor = Color.WHITE
                verticalPadding = 12.getDp()

                // Fixed 16dp gaps with weight 0, so only the text column stretches.
                space().lparams(width = 16.getDp(), height = 0, weight = 0f)
                
                ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    // A zero fade makes the loaded image replace the placeholder at once. The
                    // placeholder stays centered inside while the real image is center-cropped.
                    hierarchy.fadeDuration = 0
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                }.lparams(width = 70.getDp(), height = 70.getDp())
                        .apply { iv = this }

                space().lparams(width = 16.getDp(), height = 0, weight = 0f)
                
                verticalLayout {
                    gravity = Gravity.CENTER_VERTICAL

                    textView {
                        textSize = 14f
                        textColor = c33
                    }.lparams(width = matchParent, height = wrapContent)
                            .apply { tvName = this }

                    // The 12dp vertical gap separates the name from the rent line.
                    space().lparams(width = 0, height = 12.getDp(), weight = 0f)

                    textView {
                        textSize = 14f
                        textColor = colorAccent
                    }.lparams(width = matchParent, height = wrapContent)
                            .apply { tvRent = this }
                }.lparams(width = 0, height = wrapContent, weight = 1f)
                
                imageView(R.mipmap.ic_delete) {
                    padding = 16.getDp()
                    
                    // The handler reads data at tap time, so it deletes whichever item the row
                    // shows then; with no data the tap does nothing.
                    onClick {
                        data?.let { item ->
                            PackageHolder.delete(item.gid)
                            LargePackageHolder.delete(item.gid)
                        }
                    }
                }.lparams(width = 48.getDp(), height = 48.getDp())

                // Set last on the root, since RecyclerView expects its own LayoutParams on item
                // views; matchParent width makes the row span the list.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            }
        }
    }
}
