/*
 * Recycler adapter whose view holders each get a fresh component from uiCreator, so no two holders
 * share one layout or its data.
 */
package cn.garbefen.mall.ui.adapter.vh

import android.content.Context
import android.view.ViewGroup

import cn.garbefen.mall.ui.adapter.AnkoViewHolder
import cn.garbefen.mall.ui.component.AbsAnkoComponent

import com.jude.easyrecyclerview.adapter.BaseViewHolder
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

class AnkoAdapter<T>(context: Context?, objects: List<T>, private val uiCreator: () -> AbsAnkoComponent<T>) : RecyclerArrayAdapter<T>(context, objects) {
  override fun OnCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
    // uiCreator runs once per created holder, not once per bound item.
    return AnkoViewHolder<T>(parent, uiCreator.invoke())
  }
}
