/*
 * Builds a plain white, full-width row holding one text label, and fills that label with the
 * item's day text whenever a history item is assigned to data. createView has to run first,
 * because the setter writes to the lateinit label.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.model.local.HistoryItem
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class HistoryStickyHeaderUI : AbsAnkoComponent<HistoryItem> {
    private lateinit var tv: TextView

    override var data: HistoryItem? = null
        set(value) {
            field = value
            // A null value is stored but leaves the label untouched, so the label keeps the
            // previous day text or the initial placeholder.
            value?.run {
                tv.text = getDayString()
            }
        }

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return ui.verticalLayout {
            backgroundColor = Color.WHITE
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

            tv = textView("01-01") {
                layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                    verticalMargin = 4.dp
                    horizontalMargin = 12.dp
                }
            }
        }
    }
}
