/*
 * Builds a vertical block of two padded text lines from the constructor's strings: a 14sp black
 * title above a 12sp detail in the c66 color.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class TitleDetailUI(private val title: String, private val detail: String) : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return with(ui) {
            verticalLayout {
                // This padding adds 24dp above and below the pair, on top of each text view's own
                // 8dp vertical padding.
                verticalPadding = 24.dp

                textView {
                    textSize = 14f
                    textColor = Color.BLACK
                    horizontalPadding = 16.dp
                    verticalPadding = 8.dp
                    text = title
                }

                textView {
                    textSize = 12f
                    textColor = c66
                    horizontalPadding = 16.dp
                    verticalPadding = 8.dp
                    text = detail
                }
            }
        }
    }
}
