/*
 * Shows a single centred text line, plus a 25dp white spacer under the status bar on API 23 and
 * later. The fragment builds its view in code through its inner Anko component, keeps no state of
 * its own and listens for no events.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.ext.dp
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class DiscoverFragment : BaseFragment() {
    companion object {
        fun newInstance(): DiscoverFragment = DiscoverFragment()
    }

    private val ui = DiscoverFragmentUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Takes the first non-null of act, context and globalContext.
        return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
    }

    inner class DiscoverFragmentUI : AnkoComponent<DiscoverFragment> {

        override fun createView(ui: AnkoContext<DiscoverFragment>): View = with(ui) {
            verticalLayout {
                // Spacer below the status bar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view { backgroundColor = 0xffffffff.toInt() }.lparams(matchParent, 25.dp)
                }
                // Centres the whole stack of children, spacer included, both ways within the
                // layout.
                gravity = Gravity.CENTER
                textView("333").lparams()
            }
        }
    }
}
