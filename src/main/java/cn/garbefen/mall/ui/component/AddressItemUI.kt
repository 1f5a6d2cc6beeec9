/*
 * Builds one row of an address list with Anko: a header line with the name and phone, then the
 * area text, the street address, an action bar and a one-pixel-high divider. createView must run
 * before data is assigned, because the data setter writes into the lateinit views. Click handlers
 * read data when they fire, so a reused row acts on whichever Address was last bound. Default and
 * delete requests are posted as RxBus events rather than handled here, while edit opens the editor
 * screen directly.
 */
package cn.garbefen.mall.ui.component

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.RequestAddressDefaultEvent
import cn.garbefen.mall.model.RequestAddressDeletionEvent
import cn.garbefen.mall.ui.activity.AddressEditorActivity
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class AddressItemUI: AbsAnkoComponent<Address> {

  /**
   * Checked state mirrors the bound address's isDefault(), and is only set in the data setter.
   */
  private lateinit var cb: CheckableLinearLayout
  private lateinit var tvName: TextView
  private lateinit var tvPhone: TextView
  private lateinit var tvPcd: TextView
  private lateinit var tvDetail: TextView

  override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
    verticalLayout {
      linearLayout {
        gravity = Gravity.CENTER_VERTICAL

        tvName = textView {
          textColor = c33
        }.lparams(wrapContent, wrapContent) {
          verticalMargin = 8.dp
        }

        tvPhone = textView {
          textColor = c99
          horizontalPadding = 16.dp
        }

        // A zero-width view with weight 1 takes up the leftover width of the row.
        space().lparams(width = 0, weight = 1f, height = 0)

      }.lparams(matchParent, wrapContent) {
        topMargin = 8.dp
      }

      tvPcd = textView()

      tvDetail = textView {

      }.lparams(matchParent, wrapContent) {
        topMargin = 8.dp
        bottomMargin = 16.dp
      }

      cb = ankoView(::CheckableLinearLayout, 0) {
        gravity = Gravity.CENTER_VERTICAL

        imageView {
          padding = 2.dp
          // The icon and the "默认" label post the same default request; before any address is
          // bound, data is null and the click does nothing.
          onClick { data?.let { RxBus.post(RequestAddressDefaultEvent(it)) } }
          imageResource = R.drawable.ic_check_payment
        }.lparams(14.dp, 14.dp)

        textView("默认") {
          textColor = c33
          padding = 8.dp
          backgroundResource = R.drawable.bg_ripple_icon

          onClick { data?.let { RxBus.post(RequestAddressDefaultEvent(it)) } }
        }

        // Takes up the spare width so that delete and edit sit at the right end of the bar.
        space().lparams(width = 0, weight = 1f, height = 0)

        textView("删除") {
          textColor = c33
          padding = 8.dp
          backgroundResource = R.drawable.bg_ripple_icon

          onClick { data?.let { RxBus.post(RequestAddressDeletionEvent(it)) } }
        }

        textView("编辑") {
          textColor = c33
          padding = 8.dp
          backgroundResource = R.drawable.bg_ripple_icon

          onClick { AddressEditorActivity.start(data) }
        }
      }

      view{
        // A 1dp light-gray line with full alpha separates this row from the next.
        backgroundColor = 242.gray.opaque
      }.lparams(matchParent, height = 1.dp)

    }
  }

  /**
   * The setter stores the value before touching views, so the click handlers see it. A null value
   * returns early and leaves the previous text and check state on screen.
   */
  override var data: Address? = null
  set(value) {
    field = value

    if (null == value) return
    cb.isChecked = value.isDefault()
    tvName.text = value.true_name
    // The raw mob_phone is passed through UiUtils.formatPhone before it is shown.
    tvPhone.text = UiUtils.formatPhone(value.mob_phone)
    tvPcd.text = value.area_info
    tvDetail.text = value.address
  }
}
