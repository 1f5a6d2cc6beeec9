/*
 * Wraps an AnkoComponent as a RecyclerArrayAdapter item view. The component builds its view in the
 * parent's context, and binding does nothing, so the view keeps the state it was built with.
 */
package cn.garbefen.mall.ui.component

import android.view.View
import android.view.ViewGroup

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * ItemView for [com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter]
 * 基于[AnkoComponent]实现
 */
class CommonHeaderItem<T : AnkoComponent<ViewGroup>>(private val ui: T) : RecyclerArrayAdapter.ItemView {

    override fun onCreateView(parent: ViewGroup) = ui.createView(AnkoContext.create(parent.context, parent))

    override fun onBindView(headerView: View?) {
    }

}
