/*
 * Builds an order-detail block that shows the receiver's name, phone and address beside an express
 * button, and fills them in whenever data is assigned. createView must run before data is set,
 * because the setter writes into the lateinit views built there. The button reads data at click
 * time and opens ExpressInfoActivity with a style type derived from the order state.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.R
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.ui.activity.ExpressInfoActivity
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.append
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class OrderDetailAddressUI: AbsAnkoComponent<OrderListItem> {

    /**
     * Shown only when the order state is 6 or 7. It starts GONE and is re-evaluated on each data
     * assignment.
     */
    private lateinit var btnExpress: TextView
    private lateinit var tvName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvAddress: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        linearLayout {
            // Zero width with weight 1 lets the text column fill whatever the wrap-content button
            // leaves in the row.
            verticalLayout{
                horizontalPadding = horizontalPaddingCommon

                tvName = textView {
                    singleLineTruncateAtEnd()
                    textSize = 12f
                }

                space().lparams{
                    width = 0
                    height = getDp(4)
                }

                tvPhone = textView {
                    singleLineTruncateAtEnd()
                    textSize = 12f
                }

                space().lparams{
                    width = 0
                    height = getDp(4)
                }

                tvAddress = textView {
                    textSize = 12f
                    singleLineTruncateAtEnd()
                }

                // The 24dp gap sets the bottom spacing under the address. The button sits at the
                // bottom end of the row with its own 12dp margin.
                space().lparams{
                    width = 0
                    height = getDp(24)
                }

            }.lparams{
                width = 0
                height = wrapContent
                weight = 1f
            }

            btnExpress = textView{
                text = "查看物流"
                backgroundResource = R.drawable.bg_btn_accent_round
                textColor = Color.WHITE
                verticalPadding = getDp(8)
                horizontalPadding = getDp(12)
                visibility = View.GONE
                onClick{
                    data?.let {
                        // State 7 maps to style type 2 and any other state to 1. Since the button
                        // is visible only for states 6 and 7, a click passes 2 for state 7 and 1
                        // for state 6.
                        val styleType = when(it.order_state_array.state){
                            7 -> 2
                            else -> 1
                        }
                        ExpressInfoActivity.start(it, styleType)
                    }
                }
            }.lparams{
                width = wrapContent
                height = wrapContent
                gravity = Gravity.BOTTOM or Gravity.END
                margin = getDp(12)
            }

        }
    }

    override var data: OrderListItem? = null
        set(value) {
            field = value

            // Null data or a null state array makes both comparisons false, so the button hides.
            btnExpress.visibility = if((value?.order_state_array?.state == 7)
                    || (value?.order_state_array?.state == 6)) View.VISIBLE else View.GONE

            // When reciver_info is null, the three text views keep the text from earlier data,
            // since nothing clears them here.
            value?.reciver_info?.let {
                // Each line is a label spanned in c33 followed by the value in c66. A null value
                // appends an empty string, so only the label shows.
                tvName.text = SpannableStringBuilder().apply {
                    append("收货人：", ForegroundColorSpan(c33))
                    append(it.true_name?:"", ForegroundColorSpan(c66))
                }

                tvPhone.text = SpannableStringBuilder().apply {
                    append("联系方式：", ForegroundColorSpan(c33))
                    append(it.mob_phone?:"", ForegroundColorSpan(c66))
                }

                tvAddress.text = SpannableStringBuilder().apply {
                    append("详细地址：", ForegroundColorSpan(c33))
                    append(it.address?:"", ForegroundColorSpan(c66))
                }

            }
        }

}
