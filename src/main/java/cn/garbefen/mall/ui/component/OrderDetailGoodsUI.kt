/*
 * Shows an order's goods and its price breakdown. createView builds a vertical list with three
 * OrderConfirmGoodsItemUI slots, each followed by a one-dp light-gray divider, and then four
 * label/value rows for shipping, deposit, service fee and amount paid. The data setter fills the
 * value TextViews of those rows and hands up to three goods entries to the slots. createView must
 * run before data is assigned, because the setter writes to lateinit TextViews that only
 * createView initialises.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.model.OrderPreviewGoodsItem
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.getJsonLog

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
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

class OrderDetailGoodsUI : AbsAnkoComponent<OrderListItem> {
    /**
     * There are three fixed slots, so an order with more goods shows only its first three.
     */
    private val goods0: OrderConfirmGoodsItemUI = OrderConfirmGoodsItemUI()
    private val goods1: OrderConfirmGoodsItemUI = OrderConfirmGoodsItemUI()
    private val goods2: OrderConfirmGoodsItemUI = OrderConfirmGoodsItemUI()

    /**
     * These hold the value TextViews returned by specItem, which fills them in from createView.
     */
    private lateinit var tvExpress: TextView
    private lateinit var tvDeposit: TextView
    private lateinit var tvFee: TextView
    private lateinit var tvPayPrice: TextView

    /**
     * 设置Data
     */
    override var data: OrderListItem? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            // A null value is stored, but the texts and slots from the last value stay as they
            // were.
            field = value
            if (value != null) {
                tvFee.text = "¥ " + value.goods_fee
                tvDeposit.text = "¥ " + value.goods_deposit
                tvExpress.text = "¥ " + value.express_desc
                tvPayPrice.text = "¥ " + value.deposit_final

                if (value.goodsData != null) {
                    L.e(value.goodsData.getJsonLog())
                    // getOrNull keeps this within bounds: with two goods, goods2 gets null.
                    goods0.data = value.goodsData.getOrNull(0)
                    goods1.data = value.goodsData.getOrNull(1)
                    goods2.data = value.goodsData.getOrNull(2)
                } else {
                    // If there is no goods list, one item is built from the order's own fields and
                    // the other two slots are cleared.
                    goods0.data = OrderPreviewGoodsItem(value.gid, value.goods_name, value.goods_image, value.goods_rent)
                    goods1.data = null
                    goods2.data = null
                }
            }
        }


    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            verticalLayout {
                // createDelegate adds the slot's view to this vertical layout, so slots and
                // dividers appear in call order.
                goods0.createView(AnkoContext.createDelegate(this))
                view {
                    backgroundColor = 242.gray.opaque
                    layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))
                }

                goods1.createView(AnkoContext.createDelegate(this))

                view {
                    backgroundColor = 242.gray.opaque
                    layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))
                }
                goods2.createView(AnkoContext.createDelegate(this))

                view {
                    backgroundColor = 242.gray.opaque
                    layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))
                }


                // The shipping row starts with preset text that the data setter later replaces.
                tvExpress = specItem("运费", "往返包邮")
                tvDeposit = specItem("押金")
                tvFee = specItem("服务费")
                tvPayPrice = specItem("实付款")
            }
        }
    }

    /**
     * Adds a divider and a label/value row, and returns the value TextView so the caller can fill
     * it later. A null value leaves the value TextView empty.
     */
    private fun _LinearLayout.specItem(key: String, value: String? = null): TextView {
        // tv is assigned inside the linearLayout block, which runs before the return.
        lateinit var tv: TextView
        view {
            backgroundColor = 242.gray.opaque
            layoutParams = LinearLayout.LayoutParams(matchParent, getDp(1))
        }
        linearLayout {
            verticalPadding = getDp(16)
            textView(key).lparams(wrapContent, wrapContent) {
                horizontalMargin = getDp(12)
            }
            // A width of 0 with weight 1 lets the value fill the space left after the label, and
            // END gravity right-aligns its text.
            tv = textView {
                gravity = Gravity.END
                text = value
            }.lparams(0, wrapContent, weight = 1F) {
                horizontalMargin = getDp(12)
            }
        }
        return tv
    }

}
