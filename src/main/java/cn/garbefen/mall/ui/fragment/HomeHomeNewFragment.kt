/*
 * Builds the home tab as a 48dp toolbar above a pull-to-refresh list whose first row is a banner
 * header. Loading starts in onViewCreated, which triggers onRefresh; onRefresh fetches the home
 * data off the main thread and hands it to ui.data on the main thread. The data setter fills the
 * adapter and calls showBanner. The header's view creation also calls showBanner, so the banner
 * starts whichever of data or header arrives last.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.HomeItemNewData
import cn.garbefen.mall.model.HomeItemNewWrapper
import cn.garbefen.mall.model.TopBanner
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack

import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import ezy.ui.view.BannerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.verticalLayout

class HomeHomeNewFragment : BaseFragment() {

    private val ui = HomeHomeNewFragmentUI()

    /**
     * The third argument keeps Anko from attaching the built view to a parent, since the fragment
     * framework adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            ui.createView(AnkoContext.create(act ?: context ?: globalContext, this, false))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // also fires the refresh listener, which loads the page
        ui.rv.setRefreshing(true, true)
    }

    /**
     * The request runs on the io scheduler and its result is applied on the main thread. It is
     * bound to the fragment's lifecycle, so a late result is not written to a dead view. Success
     * and error both clear the spinner, so a failed load does not leave it spinning.
     */
    fun onRefresh() {
        Apis.api.homeNew()
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    ui.data = it
                    ui.rv.setRefreshing(false)
                }) {
                    onError(it)
                    ui.rv.setRefreshing(false)
                }
    }

    inner class HomeHomeNewFragmentUI : AnkoComponent<HomeHomeNewFragment> {

        lateinit var rv: EasyRecyclerView
        lateinit var mAdapter: AnkoAdapter<HomeItemNewData>
        // The header view, and so the banner, is built only when the list first lays it out.
        private var banner: BannerView<TopBanner>? = null

        /**
         * A null value is stored, but the list and the banner keep their previous contents.
         */
        var data: HomeItemNewWrapper? = null
            set(value) {
                field = value
                if (value != null) {
                    mAdapter.setData(value.data)
                    showBanner()
                }
            }

        /**
         * This returns early when there is no data or no topBanner. It does nothing while banner
         * is still null, because the header view has not been created yet. Data set later calls it
         * again.
         */
        private fun showBanner() {
            val list = data?.topBanner ?: return
            banner?.run { setDataList(list); start() }
        }

        override fun createView(ui: AnkoContext<HomeHomeNewFragment>) =
                with(ui) {
                    verticalLayout {
                        backgroundColor = Color.WHITE

                        ankoView({ Toolbar(it) }, 0) {
                            setLogo(R.mipmap.img_logo_text)
                            menu.add(0, R.id.action_qrcode, 0, "扫一扫").setIcon(R.mipmap.nav_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            menu.add(0, R.id.action_search, 0, "搜索").setIcon(R.mipmap.nav_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            menu.add(0, R.id.action_cs, 0, "客服").setIcon(R.mipmap.ic_me_cs).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            setOnMenuItemClickListener(ToolbarMenuListener(owner, ui))
                        }.lparams(matchParent, 48.dp)

                        // With height 0 and weight 1, the list fills the space left under the 48dp
                        // toolbar.
                        rv = ankoView(::EasyRecyclerView, 0) {
                            backgroundColor = cf2
                            overScrollMode = View.OVER_SCROLL_NEVER
                            setLayoutManager(LinearLayoutManager(ctx))

                            // The adapter starts with an empty list. Items arrive later through
                            // the data setter, while the header stays as the first row.
                            mAdapter = AnkoAdapter(ctx, listOf(), HomeItemNewUIFactory).apply {
                                addHeader(object : RecyclerArrayAdapter.ItemView {
                                    override fun onCreateView(parent: ViewGroup): View =
                                            LayoutInflater.from(parent.context).inflate(R.layout.banner_ad, parent, false).apply {
                                                @Suppress("UNCHECKED_CAST")
                                                banner = (findViewById<View>(R.id.banner1) as BannerView<TopBanner>).apply { setViewFactory(BannerImageFactory) }
                                                // Covers the case where data arrived before the
                                                // header was laid out, so the banner still gets its
                                                // list and starts.
                                                showBanner()
                                            }

                                    override fun onBindView(headerView: View?) {}
                                })
                            }
                            setRefreshListener(RefreshListener(OnRefreshAction(owner)))
                            adapter = mAdapter

                            // Adds an 8dp gap between list items.
                            addItemDecoration(DividerDecoration(0, 8.dp))
                        }.lparams(matchParent, 0) { weight = 1f }
                    }
                }
    }

    companion object {
        fun newInstance() = HomeHomeNewFragment()
    }
}
