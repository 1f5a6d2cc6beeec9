/*
 * Renders the deposit rules of an order preview as a padded vertical list, where each rule becomes
 * a title row followed by its indented content lines. The data setter rebuilds these rows inside
 * the layout that createView stores. createView therefore has to run before data carries any
 * rules.
 */
package cn.garbefen.mall.ui.component

import android.view.ViewGroup

import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.OrderPreview
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class OrderConfirmExtraUI : AbsAnkoComponent<OrderPreview> {
    override var data: OrderPreview? = null
        set(value) {
        field = value
        // When depositRule is null, the rows built earlier stay in place. Otherwise everything is
        // cleared first, so repeated assignments do not stack duplicate blocks.
        value?.depositRule?.let {
            ll.removeAllViews()
            it.forEach {
                ll.block(it.title, it.content)
            }
        }
    }

    private lateinit var ll: _LinearLayout
    override fun createView(ui: AnkoContext<ViewGroup>) =
            with(ui) {
                verticalLayout {
                    ll = this
                    backgroundColor = cee
                    verticalPadding = horizontalPaddingCommon
                }
            }

    /**
     * A rule with three content lines yields one 14sp title and a 24dp-indented column holding
     * three line rows.
     */
    private fun _LinearLayout.block(title: String, content: List<String>) {
        verticalLayout {
            textView {
                textSize = 14f
                textColor = c33
                horizontalPadding = horizontalPaddingCommon
                verticalPadding = 12.dp
                text = title
            }.lparams(matchParent, wrapContent)

            verticalLayout {
                content.forEach { line(it) }
            }.lparams(matchParent, wrapContent) { leftMargin = 24.dp }
        }
    }

    /**
     * Each content string becomes its own 12sp row, with tighter 4dp vertical padding than the
     * 12dp used for the title.
     */
    private fun _LinearLayout.line(str: String) {
        textView {
            textSize = 12f
            textColor = c33
            horizontalPadding = horizontalPaddingCommon
            verticalPadding = 4.dp
            text = str
        }.lparams(matchParent, wrapContent)
    }
}
