/*
 * Shows up to two extra goods items from an order preview, then an add button that opens the
 * goods-picking page in a browser, then a bottom divider. createView must run first, because both
 * the max setter and the data setter touch views that it assigns. Setting max shows or hides the
 * whole block, then re-applies data so the add button compares the item count against the new
 * limit.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.model.OrderPreviewExtraGoodsItem
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.gray
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderConfirmExtraGoodsUI : AbsAnkoComponent<List<OrderPreviewExtraGoodsItem>> {
    var max = 0
        set(value) {
            field = value
            vRoot.visibility = if (value > 0) View.VISIBLE else View.GONE
            // Re-runs the data setter with the current list so that the add button's visibility
            // reflects the new max.
            this.data = data
        }
    private lateinit var vRoot: View
    private val goods0 = OrderConfirmExtraGoodsItemUI()
    private val goods1 = OrderConfirmExtraGoodsItemUI()
    private lateinit var vBtnAdd: View

    override var data: List<OrderPreviewExtraGoodsItem>? = null
    @SuppressLint("SetTextI18n")
    set(value) {
        field = value
        if (value != null) {
            // Only the first two items are shown. With a one-item list, getOrNull passes null to
            // the second slot, and items past index 1 are ignored.
            goods0.data = value.getOrNull(0)
            goods1.data = value.getOrNull(1)
        }
        // A null list counts as 0 items. With max 2, two items hide the button and one item leaves
        // it visible. With max 0 the button is always hidden, since any size is at least 0.
        vBtnAdd.visibility = if ((data?.size ?: 0) >= max) View.GONE else View.VISIBLE
    }

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        verticalLayout {
            vRoot = this
            goods0.createView(AnkoContext.Companion.createDelegate(this))
            goods1.createView(AnkoContext.Companion.createDelegate(this))
            goods0.data = null
            goods1.data = null

            vBtnAdd = frameLayout{
                imageView {
                    imageResource = R.mipmap.ic_btn_add_extra_goods
                }.layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER
                    verticalMargin = 8.dp
                }
                // Opens the page where extra goods can be picked
                onClick { BrowserActivity.start("http://wap.mall.example/h5/cm/accessories") }
            }.lparams(matchParent, wrapContent)
            view {
                backgroundColor = 0xf2.gray.opaque
            }.lparams(matchParent, 8.dp)
        }
    }


}
