package cn.garbefen.mall.ui.fragment

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.util.ext.dp
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Anko-built profile layout: a row of four order-status shortcuts above a list of tappable rows,
 * all inside a scroll view.
 */
class MeFragmentBak : BaseFragment() {

    companion object {

        fun newInstance(): MeFragmentBak {
            return MeFragmentBak()
        }

    }

    /**
     * Inner class, so the builders can call the fragment's getString for labels.
     */
    inner class MeFragmentUI : AnkoComponent<ViewGroup> {

        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                scrollView {
                    isVerticalScrollBarEnabled = false
                    // The Long literal is needed because 0xfff0f0f0 exceeds Int.MAX_VALUE; toInt
                    // keeps the same 32 bits as an ARGB colour with full alpha.
                    backgroundColor = 0xfff0f0f0.toInt()

                    // Height wrapContent lets this column grow past the screen so the scroll view
                    // can scroll it.
                    verticalLayout {
                        linearLayout {
                            orderCategory(R.mipmap.me_order_pay, getString(R.string.pending_pay)) {

                            }
                            view {
                                backgroundColor = gray(120)
                            }.lparams(width = wrapContent, height = matchParent) {
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_order_unship, getString(R.string.pending_unship)) {

                            }
                            view {
                                backgroundColor = gray(120)
                            }.lparams(width = wrapContent, height = matchParent) {
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_order_unreceive, getString(R.string.pending_receive)) {

                            }
                            view {
                                backgroundColor = gray(120)
                            }.lparams(width = wrapContent, height = matchParent) {
                                verticalMargin = dip(0.8f)
                            }
                            orderCategory(R.mipmap.me_icon_refund, getString(R.string.refund)) {

                            }
                        }.lparams {
                            topMargin = dip(8)
                            bottomMargin = dip(8)
                        }

                        item(getString(R.string.order)) {}
                        view {
                            backgroundColor = gray(120)
                        }.lparams {
                            horizontalMargin = dip(16)
                            bottomMargin = dip(0.8f)
                        }
                        item(getString(R.string.vouchers), extra = "1张") {}
                        view {
                            backgroundColor = gray(120)
                        }.lparams {
                            horizontalMargin = dip(16)
                            bottomMargin = dip(0.8f)
                        }
                        item(getString(R.string.coupons)) {}
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
            }
        }

        /**
         * Adds one order-status cell: icon above a caption. Width 0 with weight 1 makes the four
         * cells in the row share its width equally, whatever the caption length.
         */
        private fun _LinearLayout.orderCategory(icon: Int, title: String?, init: (_LinearLayout).() -> Unit): LinearLayout {
            return verticalLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 8.dp
                gravity = Gravity.CENTER
                imageView {
                    setImageResource(icon)
                }.lparams(width = 28.dp, height = 28.dp)
                textView {
                    gravity = Gravity.CENTER
                    // gray() yields only the RGB channels; opaque sets alpha to 0xff so the text
                    // is visible.
                    textColor = gray(0x77).opaque
                    padding = 4.dp
                    textSize = 12f
                    text = title
                }.lparams(width = matchParent, height = wrapContent)
                // Runs after the icon and caption are added, so any views the caller creates
                // appear below the caption.
                init()
            }.lparams(width = 0, height = wrapContent, weight = 1f) {
                verticalMargin = 0.8f.dp
            }
        }

        /**
         * Adds a full-width row: title on the left, then optional extra text and an arrow icon on
         * the right.
         */
        private fun _LinearLayout.item(title: String?, extra: String? = null, onClickListener: () -> Unit): LinearLayout {
            return linearLayout {
                backgroundResource = R.drawable.bg_ripple_fff
                verticalPadding = 12.dp
                gravity = Gravity.CENTER_VERTICAL
                space {

                }.lparams(width = 16.dp, height = wrapContent)
                textView {
                    textSize = 16f
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textColor = gray(0x49).opaque
                    text = title
                }
                // This weighted zero-size spacer takes all leftover width, pushing the extra text
                // and arrow to the right edge.
                space {

                }.lparams(width = 0, height = 0, weight = 1f)
                // With no extra, both its text and its trailing spacer are omitted, so the arrow
                // follows the flexible space directly.
                if (extra != null) {
                    textView {
                        textSize = 12f
                        textColor = gray(0x77).opaque
                        text = extra
                    }
                    space {

                    }.lparams(width = 16.dp, height = wrapContent)
                }

                imageView {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setImageResource(R.mipmap.me_icon_confirm)
                }
                space {

                }.lparams(width = 16.dp, height = wrapContent)

                // Uses the onClick from Anko's coroutines package, which runs the listener inside
                // a coroutine.
                onClick {
                    onClickListener()
                }
            }.lparams(width = matchParent, height = wrapContent) {
                verticalMargin = 0.8f.dp
            }
        }

    }

}
