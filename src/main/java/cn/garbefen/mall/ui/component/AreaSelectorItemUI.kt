/*
 * Shows one Area as a centered, clickable text row in a RecyclerView list and posts the chosen
 * area on RxBus when the row is tapped. createView keeps the TextView in tv, and the data setter
 * writes area_name into it, so data must be assigned only after createView.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.model.AreaSelectedEvent
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick
import android.widget.TextView

class AreaSelectorItemUI :AbsAnkoComponent<Area> {
    override var data: Area?=null
        set(value) {
            field = value
            if (value != null)
                tv.text = value.area_name
        }

    private lateinit var tv: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui){
        textView {
            // RecyclerView.LayoutParams make the row fill the list's width when it is used as a
            // RecyclerView item.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            backgroundResource = R.drawable.bg_ripple_fff
            tv = this
            gravity = Gravity.CENTER
            verticalPadding = 8.dp

            onClick {
                // Data is read at click time, so a rebound row posts the area it currently shows;
                // with null data the tap does nothing.
                data?.let { RxBus.post(AreaSelectedEvent(it)) }
            }
        }
    }
}
