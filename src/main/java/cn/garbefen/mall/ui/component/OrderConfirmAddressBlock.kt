/*
 * Builds the delivery-address block of an order confirmation screen: a 80dp "add address" prompt
 * and an 80dp detail row, both stacked in one frame. Assigning data shows one row, hides the other
 * and fills the detail texts. Tapping the block opens AddressesActivity via start(true).
 * createView must run before data is assigned, since the setter writes to lateinit views.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrderConfirmAddressBlock : AbsAnkoComponent<Address> {

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        frameLayout {
            // The listener is on the outer frame, so a tap in either state opens the same screen.
            onClick { AddressesActivity.start(true) }

            // The prompt starts visible and the detail row starts gone, so the block reads as
            // empty until data is assigned.
            mEmpty = linearLayout {
                visibility = View.VISIBLE
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = horizontalPaddingCommon
                textView {
                    textColor = c99
                    textSize = 12f
                    text = "+ 新增收货地址"
                }
            }.lparams(width = matchParent, height = 80.dp) {
            }

            mNotEmpty = linearLayout {
                visibility = View.GONE
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = horizontalPaddingCommon

                // Zero width with weight 1 lets this column take all leftover width, pushing the
                // icon to the right edge.
                verticalLayout {
                    linearLayout {
                        tvName = textView {
                            text = "李某"
                        }
                        tvPhone = textView {
                            text = "133****0000"
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {

                    }
                    space().lparams(width = 0, height = 12.dp)
                    tvAddress = textView {
                        // A long area and street string is cut to one line so the row stays at
                        // 80dp.
                        singleLine = true
                        text = "河南省郑州市金水区"
                    }
                }.lparams(width = 0, height = wrapContent, weight = 1f) {
                }
                imageView {
                    setImageResource(R.mipmap.me_icon_confirm)
                }
            }.lparams(width = matchParent, height = 80.dp) {
            }
        }
    }

    /**
     * These views are assigned only inside createView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEmpty: View
    private lateinit var mNotEmpty: View
    private lateinit var tvName: TextView
    private lateinit var tvPhone: TextView
    private lateinit var tvAddress: TextView

    @set:SuppressLint("SetTextI18n")
    override var data: Address? = null
        set(value) {
            field = value
            // The two visibilities are always opposite. With null, the old name, phone and address
            // texts stay on the hidden row.
            mEmpty.visibility = if (value == null) View.VISIBLE else View.GONE
            mNotEmpty.visibility = if (value != null) View.VISIBLE else View.GONE
            value?.also {
                // For the phone below, the lookbehind matches only the four digits right after the
                // first three, so 13312345678 becomes 133****5678. A number that doesn't start
                // with seven digits is left as is, and a null mob_phone leaves the view with null
                // text.
                tvName.text = it.true_name
                // hide the four digits after the first three
                tvPhone.text = it.mob_phone?.replace("(?<=^\\d{3})\\d{4}".toRegex(), "****")
                // Area and street are joined with four spaces in one string.
                tvAddress.text = "${it.area_info}    ${it.address}"
            }
        }
}
