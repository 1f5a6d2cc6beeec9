// Stand-in for Anko (org.jetbrains.anko.cardview.v7): the CardView container.
@file:Suppress("ClassName")

package org.jetbrains.anko.cardview.v7

import android.content.Context
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _CardView(ctx: Context) : CardView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = FrameLayout.LayoutParams(width, height).apply(init) }
}

inline fun ViewManager.cardView(init: _CardView.() -> Unit): CardView = ankoView(::_CardView, 0, init)
