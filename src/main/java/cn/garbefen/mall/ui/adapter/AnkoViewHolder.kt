/*
 * Wraps an AbsAnkoComponent as an EasyRecyclerView view holder. The component's view is built
 * once, at construction, and each later setData call pushes the bound item into ui.data.
 */
package cn.garbefen.mall.ui.adapter

import android.view.ViewGroup

import cn.garbefen.mall.ui.component.AbsAnkoComponent

import com.jude.easyrecyclerview.adapter.BaseViewHolder

import org.jetbrains.anko.AnkoContext

/**
 * The false flag keeps the new view out of parent, because the RecyclerView attaches it itself.
 */
class AnkoViewHolder<T>(parent: ViewGroup, val ui: AbsAnkoComponent<T>) : BaseViewHolder<T>(ui.createView(AnkoContext.create(parent.context, parent, false))) {

    override fun setData(data: T) {
        super.setData(data)
        ui.data = data
    }
}
