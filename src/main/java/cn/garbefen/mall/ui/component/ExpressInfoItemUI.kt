/*
 * Builds one row of a delivery-tracking timeline: a date and time column, a dot with a vertical
 * connector line, and the station text. createView builds the views and keeps references to them
 * in lateinit fields. Assigning data afterwards refills the texts and calls setPosition to restyle
 * the row for its first and last flags. createView must run before data is set to a non-null
 * value, because the setter writes to views that only exist after it.
 */
package cn.garbefen.mall.ui.component

import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.ExpressItem
import cn.garbefen.mall.util.ext.getDp
import khronos.toString
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class ExpressInfoItemUI : AbsAnkoComponent<ExpressItem> {
    override var data: ExpressItem? = null
        set(value) {
            field = value
            value?.let { item ->
                setPosition(item.first, item.last)

                // A null AcceptTime sets null text, which the TextView shows as empty. Date and
                // time are formatted separately from the same value.
                tvDate.text = item.AcceptTime?.toString("yyyy-MM-dd")

                tvTime.text = item.AcceptTime?.toString("HH:mm")

                tvContent.text = item.AcceptStation
            }
        }

    /**
     * These are captured during createView so that the data setter and setPosition can update the
     * views directly, without looking them up.
     */
    private lateinit var root: View
    private lateinit var tvDate: TextView
    private lateinit var tvTime: TextView
    private lateinit var ivDot: ImageView
    private lateinit var vLine: View
    private lateinit var tvContent: TextView


    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        linearLayout {
            root = this
            verticalLayout {
                horizontalPadding = horizontalPaddingCommon
                tvDate = textView(data?.AcceptTime?.toString("yyyy-MM-dd")) {
                    textColor = c33
                }.lparam(wrapContent, wrapContent)
                tvTime = textView(data?.AcceptTime?.toString("HH:mm")) {
                    textColor = c33
                }.lparam(wrapContent, wrapContent)
                gravity = Gravity.CENTER
            }.lparam(wrapContent, wrapContent) {
                bottomMargin = getDp(16)
            }
            verticalLayout {
                gravity = Gravity.CENTER_HORIZONTAL
                ivDot = imageView {
                    imageResource = R.mipmap.wallet_icon_confirml_pre
                }.lparam(width = getDp(16), height = getDp(16))
                // The line's matchParent height stretches it to the full row height, so
                // consecutive rows draw a continuous connector.
                vLine = view {
                    backgroundColor = colorAccent
                }.lparam(width = getDp(1), height = matchParent)
            }.lparam(height = matchParent, width = wrapContent) { horizontalMargin = getDp(8) }
            verticalLayout {
                gravity = Gravity.CENTER
                tvContent = textView(data?.AcceptStation) {
                    // Makes anything Linkify recognises in the station text, such as phone numbers
                    // or web addresses, tappable.
                    autoLinkMask = Linkify.ALL
                    setLineSpacing(0F, 1.2F)
                    horizontalPadding = getDp(8)
                    textColor = colorAccent
                }
            }.lparam(matchParent, wrapContent) {
                bottomMargin = getDp(16)
            }


        }.also {
            // make all text highlight
            it.applyRecursively { view ->
                when (view) {
                    is TextView -> view.textColor = colorAccent
                    else -> Unit
                }
            }
        }
    }

    /**
     * For the first item, all text is accent-coloured and the dot uses the highlighted icon. Other
     * items get c33 text and the plain icon. Both flags default to false.
     */
    private fun setPosition(first: Boolean = false, last: Boolean = false) {
        // This recolours every TextView, including tvContent, so it overrides the colours applied
        // in createView.
        root.applyRecursively { view ->
            when (view) {
                is TextView -> view.textColor = if (first) colorAccent else c33
                else -> Unit
            }
        }
        ivDot.imageResource = if (first) R.mipmap.wallet_icon_confirml_pre else R.mipmap.wallet_icon_confirml
        vLine.apply {
            // INVISIBLE rather than GONE keeps the line's 1dp width reserved, so the columns of
            // the last row stay aligned with the other rows.
            visibility = if (last) View.INVISIBLE else View.VISIBLE
        }
    }

}
