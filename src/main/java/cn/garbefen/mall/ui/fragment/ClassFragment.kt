/*
 * Builds, in code, a page with a row of tabs and a search icon above a swipeable pager of child
 * fragments, and keeps the tabs and pager in step. onCreateView hands building to the inner UI
 * component, which assigns the lateinit tabs and pager, so every use of currentItem must come
 * after it. onViewCreated then picks the opening page and listens for two sticky bus events that
 * jump to page 1 or page 0. The shown page is saved under the "currentItem" key and read back from
 * that key when the view is rebuilt.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GotoLargeEvent
import cn.garbefen.mall.model.GotoTryEvent
import cn.garbefen.mall.ui.activity.SearchActivity
import cn.garbefen.mall.ui.adapter.ClassPagerAdapter
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.subscribeSilent
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.design.tabLayout
import org.jetbrains.anko.gray
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class ClassFragment : BaseFragment() {
    companion object {
        fun newInstance(): ClassFragment = ClassFragment()
    }

    private val ui = ClassFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses the first non-null of act, then context, then globalContext, so building never gets
        // a null context.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    inner class ClassFragmentUI : AnkoComponent<ClassFragment> {
        private lateinit var tabs: TabLayout
        private lateinit var vp: ViewPager

        override fun createView(ui: AnkoContext<ClassFragment>): View = with(ui) {
            verticalLayout {
                // Spacer below the status bar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view { backgroundColor = 0xffffffff.toInt() }.lparams(matchParent, 25.dp)
                }
                backgroundColor = 0xffffffff.toInt()
                // A 2-pixel (raw px, not dp) light grey rule; 242.gray has all three channels at
                // 242 and opaque sets full alpha.
                view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 2)
                linearLayout {
                    // An invisible 48dp box that mirrors the 48dp search icon, so the weighted tab
                    // strip between them sits centred.
                    view { visibility = View.INVISIBLE }.lparams(48.dp, 48.dp)
                    tabs = tabLayout {
                        // The indicator and the selected tab's text share one brown, and c66
                        // colours unselected tab text.
                        setSelectedTabIndicatorColor(0x8e5935.opaque)
                        setTabTextColors(c66, 0x8e5935.opaque)
                    }.lparams(0, 48.dp, 1f)
                    imageView(R.mipmap.ic_action_search) {
                        padding = 14.dp
                        onClick {
                            SearchActivity.start()
                        }
                    }.lparams(48.dp, 48.dp)
                }
                view { backgroundColor = 242.gray.opaque }.lparams(matchParent, 2)
                vp = viewPager {
                    // The pager hosts child fragments, so it needs a real view id, the same one
                    // when the screen is recreated and its restored pages look for it again.
                    id = R.id.view_pager
                    // The child fragment manager ties the pages to this fragment, so they are
                    // saved and restored with it.
                    adapter = ClassPagerAdapter(ui.owner.childFragmentManager)
                }
                // Must run after both tabs and vp are assigned; from then on, picking a tab turns
                // the pager and swiping moves the tab selection.
                tabs.setupWithViewPager(vp)
            }
        }

        /**
         * Reads and writes go straight to the pager, so touching this before createView throws
         * because vp is still unassigned.
         */
        var currentItem: Int
            get() = vp.currentItem
            set(value) {
                vp.currentItem = value
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh start always opens page 0; after recreation the saved page is used, and 1 only
        // applies if the key is absent.
        ui.currentItem = if (savedInstanceState != null) savedInstanceState.getInt("currentItem", 1) else 0
        // Heard only until the screen is covered: the box screens post these events and start a
        // new MainActivity, whose fragment must still find them.
        RxBus.toObservableSticky<GotoTryEvent>().bindUntilEvent(this, FragmentEvent.STOP).subscribeSilent {
            // Clearing the stored event makes it switch pages once, rather than again on the next
            // subscription.
            RxBus.detachSticky<GotoTryEvent>()
            ui.currentItem = 1
        }
        RxBus.toObservableSticky<GotoLargeEvent>().bindUntilEvent(this, FragmentEvent.STOP).subscribeSilent {
            RxBus.detachSticky<GotoLargeEvent>()
            ui.currentItem = 0
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the single key that onViewCreated reads back on recreation.
        outState.putAll(bundleOf("currentItem" to ui.currentItem))
    }
}
