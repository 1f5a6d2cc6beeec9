/*
 * Builds an order row with the fixed title and detail text on the left and a rent duration and fee
 * on the right, filled from an OrderListItem whenever data is assigned. createView must run before
 * data is set, because the setter writes into tvDay and tvFee, which are lateinit and only
 * assigned while the view tree is built.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.OrderListItem
import cn.garbefen.mall.util.ext.getDp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class OrderTitleDetailUI(
        private val title: String,
        private val detail: String
) : AbsAnkoComponent<OrderListItem> {

    /**
     * Assigned inside createView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvDay: TextView
    private lateinit var tvFee: TextView

    // Rent duration and fee are only shown for state 4 with a non-blank fee
    override var data: OrderListItem? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            // The else branch clears both views so a reused row set to null or to another state
            // does not keep the previous item's duration and fee.
            if (value != null && value.order_state_array.state == 4 && !value.rent_fee.isNullOrBlank()) {
                // For example rent_day 3 and rent_fee "45.00" produce labels ending in 3天 and
                // ¥45.00.
                tvDay.text = "时长：${value.rent_day}天"
                tvFee.text = "费用：¥${value.rent_fee}"
            } else {
                tvDay.text = ""
                tvFee.text = ""
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        with(ui) {
            return linearLayout {

                // Zero width with weight 1 lets this column take all the width that remains after
                // the right column wraps its content.
                verticalLayout() {
                    verticalPadding = 24.getDp()
                    textView(title) {
                        textSize = 14f
                        textColor = Color.BLACK
                        horizontalPadding = 16.getDp()
                        verticalPadding = 8.getDp()
                    }

                    textView(detail) {
                        textSize = 12f
                        textColor = c66
                        horizontalPadding = 16.getDp()
                        verticalPadding = 8.getDp()
                    }

                }.lparams(width = 0, height = wrapContent, weight = 1f)

                // The duration and fee views start empty until data is set.
                verticalLayout() {
                    verticalPadding = 24.getDp()
                    tvDay = textView {
                        textSize = 12f
                        textColor = colorAccent
                        horizontalPadding = 16.getDp()
                        verticalPadding = 8.getDp()
                    }
                    tvFee = textView {
                        textSize = 12f
                        textColor = colorAccent
                        horizontalPadding = 16.getDp()
                        verticalPadding = 8.getDp()
                    }

                }.lparams(width = wrapContent, height = wrapContent)

            }
        }
    }

}
