/*
 * Builds one home feed item: a square banner image with a title overlay, taken from the first
 * lunbo entry, above a horizontal list of goods. createView must run before data is assigned,
 * because the data setter writes into the lateinit views and adapter that createView creates.
 * Assigning data refreshes the image, the title and the goods list, and a tap on the banner passes
 * the first lunbo entry to onAdvClick.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.model.HomeItemGoods
import cn.garbefen.mall.model.HomeItemNewData
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.util.onAdvClick
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.setData as setAdapterData

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView

class HomeItemNewUI : AbsAnkoComponent<HomeItemNewData> {
    private lateinit var iv: SimpleDraweeView
    private lateinit var rv: RecyclerView
    private lateinit var tvTitle: TextView
    private lateinit var mAdapter: AnkoAdapter<HomeItemGoods>

    /**
     * Setting null stores it but leaves the views showing the previous content.
     */
    override var data: HomeItemNewData? = null
        set(value) {
            field = value
            if (value == null) return

            val img = value.lunbo.firstOrNull()?.img
            iv.run {
                val param = layoutParams
                // With a known positive width, the image is requested at that size. The height
                // comes from the layout params, or else aspectRatio times the measured width, e.g.
                // 1.0 × 300 gives 300.
                if (param != null && param.width > 0 && img != null) {
                    val height = if (param.height > 0) param.height else (iv.aspectRatio * iv.width).toInt()
                    iv.setImageUrlWith(img, param.width, height)
                } else {
                    // Without a usable size, the controller is rebuilt around the old one and
                    // animated images play on their own. Here img may also be null.
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(img)
                            .setAutoPlayAnimations(true)
                            .build()
                }
            }

            tvTitle.text = value.lunbo.firstOrNull()?.title

            // Replaces the goods, then scrolls back to the first one so a reused item does not
            // keep an old scroll offset.
            mAdapter.setAdapterData(value.goodsArr)
            rv.smoothScrollToPosition(0)
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View = ui.run {
        verticalLayout {
            isFocusable = false
            isFocusableInTouchMode = false

            //上面宝贝
            frameLayout {
                iv = simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    // 75 / 75f is 1.0, so the banner is square.
                    aspectRatio = 75 / 75f
                }.lparams(matchParent, wrapContent)

                // The text is usually null at creation. The data setter fills it in later.
                tvTitle = textView(data?.lunbo?.firstOrNull()?.title) {
                    padding = getDp(8)
                    textColor = Color.WHITE
                    backgroundResource = R.drawable.bg_shadow_home_item
                }.lparams(matchParent, wrapContent) {
                    gravity = Gravity.BOTTOM
                }
                // Reads data when the tap happens, so it uses the latest value. It does nothing
                // when lunbo is empty.
                setOnClickListener {
                    data?.lunbo?.firstOrNull()?.let { onAdvClick(it) }
                }
            }.lparams(matchParent, wrapContent);

            rv = recyclerView {
                isFocusable = false
                isFocusableInTouchMode = false
                overScrollMode = View.OVER_SCROLL_NEVER               // 去除滑动到底渐变(蓝色)

                // Starts with the current goods or an empty list. HomeItemNewGoodsUI builds each
                // row.
                mAdapter = AnkoAdapter(ctx, data?.goodsArr ?: listOf(), { HomeItemNewGoodsUI() })

                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                adapter = mAdapter

            }.lparams(matchParent, wrapContent) { verticalMargin = getDp(12) }

            // RecyclerView.LayoutParams lets this root sit as an item inside a parent
            // RecyclerView.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

}
