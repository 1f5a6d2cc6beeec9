/*
 * Shows a brand list from the API in a pull-to-refresh list with sticky headers and an alphabet
 * side bar for jumping by initial. The fragment builds its views through the private Anko
 * component and starts a refresh once the view exists. onRefresh loads the brands, wraps them, and
 * assigns the result to the component's data property. That property's setter feeds both the
 * adapter and the side bar.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.colorAccentLight
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.BrandWrapper
import cn.garbefen.mall.ui.adapter.BrandsAdapter
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.getDpf
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.unpack

import com.gjiazhe.wavesidebar.WaveSideBar
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.decoration.StickyHeaderDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent

class ClassBrandsFragment : BaseFragment() {
    companion object {
        fun newInstance(): ClassBrandsFragment = ClassBrandsFragment()
    }

    private val ui = MUI()
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val ctx = act ?: context ?: globalContext
        return ui.createView(AnkoContext.create(ctx,
                this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the refreshing state; the first load relies on this call reaching the refresh
        // listener that is wired to onRefresh.
        ui.rv.setRefreshing(true, true)
    }

    fun onRefresh() {
        Apis.api.getBrandList()
                .unpack()
                .map { it.toBrandWrapper() }
                .bindToLifecycle(this)
                .ss { ui.data = it }
    }

    private class MUI : AnkoComponent<ClassBrandsFragment> {
        lateinit var rv: EasyRecyclerView
        lateinit var bar: WaveSideBar
        lateinit var mAdapter: BrandsAdapter

        /**
         * A null value keeps the previous list and index; a non-null value replaces both.
         */
        var data: BrandWrapper? = null
            set(value) {
                field = value
                value?.let {
                    mAdapter.setData(it.brands)
                    // Each letter is padded with two spaces on each side, so "A" becomes "  A  ";
                    // the selection listener trims it back before matching.
                    bar.setIndexItems(*it.alphabet.map { "  $it  " }.toTypedArray())
                }
            }

        override fun createView(ui: AnkoContext<ClassBrandsFragment>): View = with(ui) {
            frameLayout {
                rv = ankoView({ EasyRecyclerView(it) }, 0) {
                    setRefreshListener(owner::onRefresh)
                    setLayoutManager(LinearLayoutManager(ctx))
                    // Starts empty unless data was assigned before the view was created.
                    mAdapter = BrandsAdapter(ctx, data?.brands ?: emptyList())
                    // The sticky header decoration reads from the same adapter, so mAdapter must
                    // already be assigned here.
                    addItemDecoration(StickyHeaderDecoration(mAdapter))
                    adapter = mAdapter
                }.lparams(matchParent, matchParent)
                bar = ankoView({ WaveSideBar(it) }, 0) {
                    setTextColor(colorAccentLight)
                    setPosition(0)
                    setMaxOffset(40.getDp())
                    setTextSize(12.getDpf())
                    setOnSelectIndexItemListener {
                        val t = it.trim()
                        data?.run {
                            // indexOfFirst gives -1 when no brand has that initial, for example
                            // "Z" with no Z brands; takeIf turns that into null, so no scroll
                            // happens.
                            brands?.indexOfFirst { it.brand_initial == t }?.takeIf { it >= 0 }
                        }?.let {
                            rv.recyclerView?.smoothScrollToPosition(it)
                        }
                    }
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
