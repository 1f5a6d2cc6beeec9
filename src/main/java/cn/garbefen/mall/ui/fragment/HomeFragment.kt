/*
 * Builds the home screen in code with Anko: a white top bar with a scan button, a search bar and a
 * hidden messages slot, a thin divider, then a tab strip bound to a pager of child fragments. The
 * fragment gets its view from the inner UI component, which keeps the tab strip and pager as
 * lateinit fields. The pager is later read in onViewCreated and onSaveInstanceState to restore and
 * save the selected page under the "index" key. Those fields exist only after createView has run,
 * so reading them earlier throws.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.activity.ScannerActivity
import cn.garbefen.mall.ui.activity.SearchActivity
import cn.garbefen.mall.ui.adapter.HomePagerAdapter
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager

class HomeFragment : BaseFragment() {
    private val ui = HomeFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context is the first non-null of act, context and globalContext.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a recreated fragment restores its page; a fresh one stays on the pager's first
        // page, and a bundle without the key also gives page 0.
        if (savedInstanceState != null) {
            // Passing false jumps straight to the page without a scroll animation.
            ui.vp.setCurrentItem(savedInstanceState.getInt("index", 0), false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This value is read back in onViewCreated when the fragment is recreated.
        outState.putInt("index", ui.vp.currentItem)
    }

    inner class HomeFragmentUI : AnkoComponent<HomeFragment> {
        lateinit var tabs: TabLayout
        lateinit var vp: ViewPager

        override fun createView(ui: AnkoContext<HomeFragment>): View {
            return with(ui) {
                verticalLayout {
                    // On API 23 and higher a 25dp white strip is added above the bar; on lower
                    // levels the bar starts at the very top.
                    if (Build.VERSION.SDK_INT >= 23) {
                        view {
                            backgroundColor = Color.WHITE
                        }.lparams(matchParent, 25.dp)
                    }
                    backgroundColor = Color.WHITE
                    linearLayout {
                        horizontalPadding = 16.dp
                        gravity = Gravity.CENTER_VERTICAL
                        verticalLayout {
                            gravity = Gravity.CENTER
                            imageView(R.mipmap.nav_scan)
                            textView("扫一扫") {
                                textSize = 8f
                                textColor = c33
                            }.lparams(wrapContent)
                            onClick {
                                // Request code 0; if act is null, nothing starts.
                                act?.run { startActivityForResult(ui.intentFor<ScannerActivity>(), 0) }
                            }
                        }.lparams(40.dp, matchParent) {
                            horizontalPadding = 8.dp
                        }
                        linearLayout {
                            backgroundResource = R.drawable.bg_search_bar
                            gravity = Gravity.CENTER_VERTICAL
                            horizontalPadding = 16.dp
                            imageView {
                                imageResource = R.mipmap.nav_search
                            }.lparams(12.dp, 12.dp)
                            // Leaves a 12dp gap between the search icon and the hint text.
                            space().lparams(12.dp)
                            textView("请输入商品名称") {
                                textColor = c66
                                textSize = 10f
                            }
                            setOnClickListener {
                                SearchActivity.start()
                            }
                        }.lparams(0, 26.dp, 1f)
                        verticalLayout {
                            // INVISIBLE still takes up its 40dp, so the search bar keeps the same
                            // width and position as if the slot were shown.
                            visibility = View.INVISIBLE
                            gravity = Gravity.CENTER
                            imageView(R.mipmap.nav_news)
                            textView("消息") {
                                textSize = 8f
                                textColor = c33
                            }.lparams(wrapContent)
                        }.lparams(40.dp, matchParent) {
                            horizontalPadding = 8.dp
                        }
                    }.lparams(matchParent, 48.dp)

                    view {
                        backgroundColor = 242.gray.opaque
                    }.lparams(matchParent, 2)

                    tabs = tabLayout().lparams(matchParent, 40.dp)

                    // The pager gets a fixed id so the fragment adapter has a container id for the
                    // pages it adds.
                    vp = viewPager { id = R.id.view_pager }

                    // childFragmentManager keeps the page fragments nested inside this fragment.
                    vp.adapter = HomePagerAdapter(childFragmentManager)
                    // Must come after the adapter is set, since the tabs are built from the
                    // adapter's pages and then follow the pager's selection.
                    tabs.setupWithViewPager(vp)
                }
            }
        }
    }

    companion object {
        fun newInstance() = HomeFragment()
    }
}
