/*
 * Renders one row of a points history, with a title and time stacked on the left and a signed
 * amount on the right. createView builds the views once and keeps the three TextViews, and the
 * data setter fills them, so data must be set after createView. An op_type of 1 counts as a gain
 * (green, "+", 增加积分), and any other value counts as a redemption (red, "-", 兑换商品).
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.model.Integral
import cn.garbefen.mall.util.ext.dp

import java.util.Date

import khronos.toString

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class PointHistoryItemUI : AbsAnkoComponent<Integral> {
    companion object {
        private const val cRed = Color.RED
        private val cGreen = Color.rgb(42, 165, 21)
    }

    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private lateinit var tvAmount: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.linearLayout {
            gravity = Gravity.CENTER_VERTICAL
            padding = 12.dp
            verticalLayout {
                gravity = Gravity.CENTER_VERTICAL
                tvTitle = textView {
                    textColor = c33
                    textSize = 12f
                }
                tvTime = textView {
                    textColor = c33
                    textSize = 10f
                }
            }

            // The weighted zero-size space takes the spare width and pushes tvAmount to the right
            // edge.
            space { }.layoutParams = LinearLayout.LayoutParams(0, 0, 1f)
            tvAmount = textView { }
            // RecyclerView.LayoutParams makes the row span the list's full width and wrap its
            // content in height.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

    /**
     * A null value leaves the previous texts on screen, because only non-null values are written.
     */
    override var data: Integral? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            if (value != null) {
                tvAmount.textColor = if (value.op_type == 1) cGreen else cRed
                // For example, op_type 2 with points 50 gives a red "-50", and op_type 1 with
                // points 50 gives a green "+50".
                tvAmount.text = "${if (value.op_type == 1) "+" else "-"}${value.points}"
                tvTitle.text = if (value.op_type == 1) "增加积分" else "兑换商品"
                // take_time is in seconds and Date(Long) takes milliseconds. The pattern shows
                // minutes but no seconds.
                tvTime.text = Date(value.take_time * 1000).toString("yyyy-MM-dd HH:mm")
            }
        }
}
