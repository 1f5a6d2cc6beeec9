/*
 * Shows HistoryItem rows under sticky day headers. getHeaderId groups positions by getDay, so
 * StickyHeaderDecoration draws one HistoryStickyHeaderUI per group. getViewType maps items whose
 * isHeader is true to -1, which OnCreateViewHolder turns into the zero-height HistoryItemHeaderUI,
 * and all other items to 0 for HistoryItemUI. In a grid, the inner GridSpanSizeLookup makes
 * adapter headers, footers and isHeader items span every column.
 */
package cn.garbefen.mall.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.model.local.HistoryItem
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.HistoryItemUI
import cn.garbefen.mall.ui.component.HistoryStickyHeaderUI

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class HistoryAdapter(context: Context, objects: List<HistoryItem>) : RecyclerArrayAdapter<HistoryItem>(context, objects),
        StickyHeaderDecoration.IStickyHeaderAdapter<AnkoViewHolder<HistoryItem>> {

    override fun getHeaderId(position: Int): Long {
        // A position outside mObjects gets -1.
        return mObjects.getOrNull(position)?.getDay() ?: -1
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): AnkoViewHolder<HistoryItem> {
        return AnkoViewHolder(parent, HistoryStickyHeaderUI())
    }

    override fun onBindHeaderViewHolder(viewholder: AnkoViewHolder<HistoryItem>?, position: Int) {
        viewholder?.ui?.data = mObjects.getOrNull(position)
    }


    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // Any type other than 0, in practice -1 from getViewType, gets the empty header row.
        return when (viewType) {
            0 -> AnkoViewHolder(parent, HistoryItemUI())
            else -> AnkoViewHolder(parent, HistoryItemHeaderUI())
        }
    }


    /**
     * A missing item gives null, which falls to else and type 0.
     */
    override fun getViewType(position: Int) = when (mObjects.getOrNull(position)?.isHeader()) {
        true -> -1
        else -> 0
    }

    /**
     * This override makes the grid use the inner lookup, which also widens isHeader items.
     */
    override fun obtainGridSpanSizeLookUp(maxCount: Int): RecyclerArrayAdapter<HistoryItem>.GridSpanSizeLookup {
        return GridSpanSizeLookup(maxCount)
    }

    inner class GridSpanSizeLookup(private val mMaxCount: Int) : RecyclerArrayAdapter<HistoryItem>.GridSpanSizeLookup(mMaxCount) {

        override fun getSpanSize(position: Int): Int {
            // Positions below headers.size are adapter header views and take all mMaxCount
            // columns.
            if (headers.size != 0 && position < headers.size) {
                return mMaxCount
            }
            // Positions at or past headers.size + mObjects.size are footers. For example, with 2
            // headers and 10 items, position 12 gives 12 - 2 - 10 = 0 and spans the full width.
            if (footers.size != 0 && position - headers.size - mObjects.size >= 0) {
                return mMaxCount
            }
            // The remaining positions are shifted back by headers.size to index the data list. An
            // isHeader item fills the row, and any other item takes one column.
            return if (getItem(position - headers.size).isHeader()) mMaxCount else 1
        }
    }


    //header
    class HistoryItemHeaderUI : AbsAnkoComponent<HistoryItem> {
        /**
         * Full width with height 0 keeps the row in the list while it takes no visible space.
         */
        override fun createView(ui: AnkoContext<ViewGroup>): View {
            return ui.frameLayout {
                layoutParams = RecyclerView.LayoutParams(matchParent, 0)
            }
        }

        // Header rows show no data, so assignments are ignored
        override var data: HistoryItem? = null
            set(value) {}

    }
}
