/*
 * Renders the goods and price summary of an order confirmation from an OrderPreview. createView
 * builds three goods item blocks, then divider-separated key/value rows, and keeps references to
 * the value TextViews. The data setter fills those references, so createView must run before a
 * non-null preview is assigned, or the lateinit fields throw. When the preview carries a goods
 * list, its first three entries fill the blocks. Otherwise a single item is assembled from the
 * preview's own fields.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.model.OrderPreview
import cn.garbefen.mall.model.OrderPreviewGoodsItem
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.getJsonLog
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.append
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class OrderConfirmGoodsUI : AbsAnkoComponent<OrderPreview> {
    /**
     * Three fixed slots, so goodsData entries beyond index 2 are never displayed.
     */
    private val goods0 = OrderConfirmGoodsItemUI()
    private val goods1 = OrderConfirmGoodsItemUI()
    private val goods2 = OrderConfirmGoodsItemUI()

    private lateinit var tvExpress: TextView
    private lateinit var tvMarketPrice: TextView
    private lateinit var tvDeposit: TextView
    private lateinit var tvFee: TextView
    private lateinit var tvLabelMarketPrice: TextView

    override var data: OrderPreview? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            // The field is stored before the null check. Assigning null clears the stored preview
            // but leaves the views showing the previous values.
            field = value
            if (value == null)
                return

            tvExpress.text = value.express_desc
            tvMarketPrice.text = "¥ ${value.goods_marketprice}"
            tvFee.text = "¥ ${value.goods_fee}"
            // Both amounts go through toFloat, so different representations of the same amount
            // still match. If both are null, the plain branch runs; if only one is null, the
            // two-price branch runs.
            if (value.goods_deposit?.toFloat() == value.deposit_final?.toFloat())
                tvDeposit.text = "¥ ${value.goods_deposit}"
            else {
                // When the amounts differ, the original deposit is struck through and greyed,
                // followed by spacing and the final deposit in a separate colour.
                val builder = SpannableStringBuilder()
                builder.append(
                    "¥ ${value.goods_deposit}",
                    StrikethroughSpan(), ForegroundColorSpan(c99)
                )
                builder.append("    ")
                builder.append("¥ ${value.deposit_final}", ForegroundColorSpan(0x8e5935.opaque))
                tvDeposit.text = builder
            }

            if (value.goodsData != null) {
                L.e(value.goodsData.getJsonLog())

                // getOrNull leaves a slot null when the list is short; a two-item list gives
                // goods2 null.
                goods0.data = value.goodsData.getOrNull(0)
                goods1.data = value.goodsData.getOrNull(1)
                goods2.data = value.goodsData.getOrNull(2)

                // The label switches to the total wording because several items may be summed
                // here.
                tvLabelMarketPrice.text = "市场总价"
            } else {
                // With no list, the single item is built from the preview's top-level gid, name,
                // image and rent, and the other two slots are cleared.
                goods0.data = OrderPreviewGoodsItem(value.gid, value.goods_name, value.goods_image, value.goods_rent)
                goods1.data = null
                goods2.data = null

                tvLabelMarketPrice.text = "市场价"
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            goods0.createView(AnkoContext.createDelegate(this))
            goods1.createView(AnkoContext.createDelegate(this))
            goods2.createView(AnkoContext.createDelegate(this))

            goods0.data = null
            goods1.data = null
            goods2.data = null

            // The default shipping text shows until the setter replaces it with express_desc.
            tvExpress = specItem(
                "运费",
                "往返包邮"
            )

            // Market price row; its label is switched by the data setter
            view {
                backgroundColor = 0xf2.gray.opaque
            }.layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))

            linearLayout {
                verticalPadding = getDp(16)
                tvLabelMarketPrice = textView {
                    text = "市场价"
                }.lparams {
                    horizontalMargin = getDp(12)
                }

                tvMarketPrice = textView {
                    gravity = Gravity.END
                    text = null
                }.lparams(0, wrapContent, 1f) {
                    horizontalMargin = getDp(12)
                }
            }

            // Creation order sets the row order: shipping, market price, service fee, deposit.
            tvFee = specItem("服务费")
            tvDeposit = specItem("押金")
        }
    }

    /**
     * Appends a 1dp divider, then a row with a fixed key on the left and a right-aligned value
     * view weighted to fill the remaining width. It returns the value view so the setter can
     * update it later; value defaults to null, leaving it empty.
     */
    private fun _LinearLayout.specItem(key: String, value: String? = null): TextView {
        view {
            backgroundColor = 0xf2.gray.opaque
        }.layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))

        lateinit var tv: TextView
        linearLayout {
            verticalPadding = getDp(16)
            textView {
                text = key
            }.lparams {
                horizontalMargin = getDp(12)
            }

            tv = textView {
                gravity = Gravity.END
                text = value
            }.lparams(0, wrapContent, 1f) {
                horizontalMargin = getDp(12)
            }
        }
        return tv
    }
}
