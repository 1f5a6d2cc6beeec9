/*
 * Renders one balance-usage record as a list row: a title stacked over an amount on the left, the
 * date at the right edge, and a 1dp light-gray divider below. createView builds the views and
 * keeps the three text views, and the data setter fills them from a BalanceUsage, so createView
 * must run before data is assigned.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.BalanceUsage
import cn.garbefen.mall.util.ext.dp
import khronos.toString
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.gray
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class BalanceUsageUI() : AbsAnkoComponent<BalanceUsage> {

    /**
     * These lateinit fields are assigned only in createView, so reading them earlier, as the data
     * setter does, throws.
     */
    private lateinit var tvAmount: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvDate: TextView


    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            linearLayout {
                gravity = Gravity.CENTER_VERTICAL
                padding = horizontalPaddingCommon

                // Zero width with weight 1 lets this column take all the width the date leaves
                // over.
                verticalLayout {
                    tvTitle = textView { }
                    tvAmount = textView { }
                }.lparams(width = 0, height = wrapContent, weight = 1f)

                tvDate = textView()
            }

            view {
                backgroundColor = 242.gray.opaque
            }.lparams(width = matchParent, height = 1.dp)
        }
    }

    override var data: BalanceUsage? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            // A null value is stored but leaves the previous record's texts on screen.
            field = value
            field?.let {
                // The amount gets a 元 suffix, and the date below is formatted as yyyy-MM-dd.
                tvAmount.text = "${it.money} 元"
                tvTitle.text = it.log_name
                tvDate.text = it.date.toString("yyyy-MM-dd")
            }
        }

}
