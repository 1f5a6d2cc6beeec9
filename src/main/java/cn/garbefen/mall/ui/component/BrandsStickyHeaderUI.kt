/*
 * Builds the sticky section header for the brand list: one full-width text bar that shows the
 * bound brand's initial. The text view is captured during createView, and the data setter writes
 * into it, so the view must be created before data is assigned.
 */
package cn.garbefen.mall.ui.component

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.model.BrandItem
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.opaque
import android.view.View

class BrandsStickyHeaderUI : AbsAnkoComponent<BrandItem> {
  private lateinit var tv: TextView

  override var data: BrandItem? = null
    set(v) {
      field = v
      // Null data keeps whatever initial was shown before.
      if (v != null) tv.text = v.brand_initial
    }

  override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
    verticalLayout {
      textView {
        // The text view is stored from inside its own builder so the setter can update it later.
        tv = this
        horizontalPadding = 24.dp
        verticalPadding = 4.dp
        textColor = 0x111111.opaque
        textSize = 18f
        backgroundColor = cee
      }.lparams(matchParent, wrapContent) {
        // The margin plus the 24dp padding puts the letter 44dp from each side of the row.
        horizontalMargin = 20.dp
      }
      layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
    }
  }
}
