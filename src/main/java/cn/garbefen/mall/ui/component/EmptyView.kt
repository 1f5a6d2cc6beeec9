/*
 * Builds a reusable empty-state screen: a white, centred vertical column that shows the image and
 * message passed to the constructor.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import cn.garbefen.mall.util.ext.getDp
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.imageView
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class EmptyView(private val imgRes: Int,private val message:String) : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        verticalLayout {
            verticalPadding = getDp(16)
            backgroundColor = Color.WHITE
            gravity = Gravity.CENTER
            // The weighted spaces above (1) and below (3) split the spare height 1:3, so the
            // content sits about a quarter of the way down. For example, 400px spare gives 100
            // above and 300 below.
            space().lparam(height = 0, width = 0) { weight = 1f }
            imageView(imgRes).lparam(height = wrapContent, width = wrapContent)
            textView(message).lparam(height = wrapContent, width = wrapContent)
            space().lparam(height = 0, width = 0) { weight = 3f }
        }
    }
}
