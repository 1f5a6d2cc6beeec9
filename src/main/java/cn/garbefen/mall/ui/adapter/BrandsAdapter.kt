/*
 * Lists BrandItem rows with BrandListItemUI and groups them under sticky headers drawn by
 * BrandsStickyHeaderUI. StickyHeaderDecoration asks getHeaderId for each position, and rows whose
 * brand_initial has the same hashCode share one header. onBindHeaderViewHolder then fills that
 * header from the row at the position.
 */
package cn.garbefen.mall.ui.adapter

import android.content.Context
import android.view.ViewGroup

import cn.garbefen.mall.model.BrandItem
import cn.garbefen.mall.ui.component.BrandListItemUI
import cn.garbefen.mall.ui.component.BrandsStickyHeaderUI

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration

class BrandsAdapter(context: Context, objects: List<BrandItem>) : RecyclerArrayAdapter<BrandItem>(context, objects),
        StickyHeaderDecoration.IStickyHeaderAdapter<AnkoViewHolder<BrandItem>> {

    override fun getHeaderId(position: Int): Long {
        // A position past mObjects, or a row whose brand_initial is null, yields -1L.
        return mObjects.getOrNull(position)?.brand_initial?.hashCode()?.toLong() ?: -1L
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): AnkoViewHolder<BrandItem> {
        return AnkoViewHolder(parent, BrandsStickyHeaderUI())
    }

    override fun onBindHeaderViewHolder(viewholder: AnkoViewHolder<BrandItem>?, position: Int) {
        // getOrNull leaves data null when position is outside mObjects.
        viewholder?.ui?.data = mObjects.getOrNull(position)
    }


    /**
     * viewType is ignored, so every row uses BrandListItemUI.
     */
    override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return AnkoViewHolder(parent, BrandListItemUI())
    }

}
