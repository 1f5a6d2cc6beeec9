/*
 * Builds a placeholder brands screen in code with Anko. onCreateView passes a context to its MUI
 * component, which returns a centered vertical layout holding one text view.
 */
package cn.garbefen.mall.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.conf.globalContext
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class HomeBrandsFragment : BaseFragment() {
    private val ui = MUI()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context falls back from act, when null, to the fragment's context, then to
        // globalContext. The false flag means the view is only returned, not set as content.
        return ui.createView(AnkoContext.create(act ?: (context ?: globalContext), this@HomeBrandsFragment, false))
    }

    companion object {
        fun newInstance(): HomeBrandsFragment {
            return HomeBrandsFragment()
        }
    }

    inner class MUI : AnkoComponent<Any> {
        override fun createView(ui: AnkoContext<Any>): View = with(ui) {
            verticalLayout {
                gravity = Gravity.CENTER
                textView("brands")
            }
        }

    }
}
