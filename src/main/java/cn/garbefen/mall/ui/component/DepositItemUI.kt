/*
 * Builds one RecyclerView row for a deposit order with Anko and binds a Deposit into it.
 * createView must run first, because it assigns every lateinit view field that the data setter
 * later fills with formatted amounts, the product image and the refund button state. Tapping the
 * button sends a deposit-back request, but only when the order's can_back_deposit is "yes".
 * Results come back on the main thread, and a success asks the owning DepositListActivity to
 * refresh.
 */
package cn.garbefen.mall.ui.component

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.model.Deposit
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.ui.activity.DepositListActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWith
import cn.garbefen.mall.util.ext.simpleDraweeView
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd
import cn.garbefen.mall.util.ext.space
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.unpack
import cn.garbefen.mall.util.ext.onError

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.gray
import org.jetbrains.anko.padding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko._LinearLayout

/**
 * Each instance keeps the view references of the row it created, so data may only be set after
 * createView, or the lateinit fields throw. act serves both as the lifecycle owner and as the
 * target of refresh.
 */
class DepositItemUI(private val act: DepositListActivity) : AbsAnkoComponent<Deposit> {
    private lateinit var tvOrderNumber: TextView
    private lateinit var ivGoodsImg: SimpleDraweeView
    private lateinit var tvGoodsDay: TextView
    private lateinit var tvGoodsRent: TextView
    private lateinit var tvGoodsName: TextView
    private lateinit var tvBackDesc: TextView
    private lateinit var btnBack: TextView
    private lateinit var tvGoodsDeposit: TextView
    private lateinit var tvGoodsDepositRest: TextView
    private lateinit var tvGoodsFee: TextView
    private lateinit var tvDepositDeduct: TextView
    private lateinit var tvGoodsCompensation: TextView
    /**
     * Points at the whole row holding tvBackDesc and btnBack, so the setter can hide the
     * description and the button together.
     */
    private lateinit var vBtns: View

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        verticalLayout {
            space(0, height = 24.dp)
            tvOrderNumber = textView {
                padding = horizontalPaddingCommon
                textColor = c33
                textSize = 12f
            }
            view { backgroundColor = 242.gray.opaque }.lparams(width = matchParent, height = 1.dp)
            linearLayout {
                horizontalPadding = horizontalPaddingCommon
                verticalPadding = 24.dp
                gravity = Gravity.CENTER_VERTICAL
                ivGoodsImg = simpleDraweeView {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    // The square ratio matters later: the data setter derives the image height
                    // from it when the layout height is not positive.
                    aspectRatio = 1f
                }.lparams(width = 56.dp, height = 56.dp)
                space(width = 12.dp)
                verticalLayout {
                    tvGoodsName = textView {
                        padding = 8.dp
                        textSize = 13f
                        textColor = c33
                        singleLineTruncateAtEnd()
                    }
                    tvGoodsRent = textView {
                        padding = 8.dp
                        textSize = 13f
                        textColor = c33
                        singleLineTruncateAtEnd()
                    }
                }
            }
            linearLayout {
                horizontalPadding = horizontalPaddingCommon
                verticalPadding = 12.dp
                gravity = Gravity.CENTER_VERTICAL
                // Width 0 with weight 1 lets the description take all remaining width, which
                // pushes the button to the right edge.
                tvBackDesc = textView { textColor = c66 }.lparams(width = 0, height = wrapContent, weight = 1f)
                btnBack = textView("申请退款") {
                    backgroundResource = R.drawable.bg_btn_accent_round
                    textColor = Color.WHITE
                    horizontalPadding = 12.dp
                    verticalPadding = 8.dp
                    // The listener checks the status again itself, so taps while the status is
                    // "applying" or "no" send nothing.
                    setOnClickListener { onBtnClick() }
                }
                // Inside this block this is the row layout, not the button, so vBtns covers both
                // views.
                vBtns = this
            }
            // Each item call appends a row and returns its value view, so the order of these calls
            // is the order on screen.
            tvGoodsDeposit = item("押金：")
            tvGoodsDepositRest = item("剩余押金：")
            tvGoodsFee = item("服务费：")
            tvGoodsDay = item("使用时长：")
            tvGoodsCompensation = item("定损赔付：", "（赔付详情请参照常见问题）")
            tvDepositDeduct = item("押金抵扣：")
            space(height = 24.dp)
            view { backgroundColor = 242.gray.opaque }.lparams(width = matchParent, height = 2.dp)
            // The root is a RecyclerView item, so it needs RecyclerView.LayoutParams filling the
            // parent's width.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

    private fun onBtnClick() {
        // A null data also returns here, since null is not equal to "yes".
        if (data?.can_back_deposit != "yes") return
        data?.order_sn?.let {
            // The call is skipped when order_sn is null. Because subscribeOn covers the whole
            // upstream, unpack runs on the io thread.
            Apis.api.requestDepositBack(it).subscribeOn(Schedulers.io()).map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(act)
                    .takeUntil(UiUtils.progress(act).toObservable<Null>())
                    .subscribe({
                        // Reloads the list so that this row shows the new status. Errors go to
                        // onError and no refresh happens.
                        act.refresh()
                    }, ::onError)
        }
    }

    /** Adds a label row and returns the value view on its right. */
    private fun _LinearLayout.item(label: String, extra: String? = null): TextView {
        // Assigned inside the nested block, which runs before the return.
        lateinit var tv: TextView
        linearLayout {
            horizontalPadding = horizontalPaddingCommon
            verticalPadding = 8.dp
            textView(label) {
                textColor = c33
                textSize = 14f
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
            // This view is added even when extra is null; its weight keeps the value view pinned
            // to the right edge.
            textView(extra) {
                textColor = c99
                textSize = 12f
            }.lparams(width = 0, height = wrapContent, weight = 1f)
            tv = textView {
                textColor = colorAccent
                textSize = 14f
            }.lparams {
                width = wrapContent
                height = wrapContent
            }
        }
        return tv
    }

    /**
     * Setting null stores null but leaves the views unchanged, so the row keeps showing the
     * previous order.
     */
    override var data: Deposit? = null
        @SuppressLint("SetTextI18n")
        set(value) {
            field = value
            value?.let {
                tvOrderNumber.text = "订单编号：${value.order_sn}"
                tvGoodsRent.text = "¥ ${value.goods_rent} / 天"
                tvGoodsName.text = value.goods_name
                tvGoodsDeposit.text = "¥ ${value.deposit_amount}"
                tvGoodsDepositRest.text = "¥ ${value.surplus_amount}"
                tvGoodsFee.text = "¥ ${value.service_fee}"
                tvDepositDeduct.text = "¥ ${value.deposit_deduct}"
                tvGoodsDay.text = "${value.used_day} 天"
                tvGoodsCompensation.text = "¥ ${value.compensation_fee}"
                tvBackDesc.text = value.back_desc
                val img = value.img
                val lp = ivGoodsImg.layoutParams
                // Example: the layout params are 56dp by 56dp, so h is 56dp. With wrapContent
                // height, h would be aspectRatio × width, which is 0 before layout has run.
                if (lp != null && lp.width > 0 && img != null) {
                    val h: Int = if (lp.height > 0) lp.height else (ivGoodsImg.aspectRatio * ivGoodsImg.width).toInt()
                    ivGoodsImg.setImageUrlWith(img, lp.width, h)
                } else {
                    // Fallback path: the controller loads the URI as is and reuses the old
                    // controller. Here img may be null.
                    ivGoodsImg.controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(ivGoodsImg.controller)
                            .setUri(img)
                            .setAutoPlayAnimations(true)
                            .build()
                }
                // Only "nodisplay" hides the row. "yes", "applying", "no" and any unknown value,
                // null included, leave it visible.
                if (value.can_back_deposit != "nodisplay") vBtns.visibility = View.VISIBLE
                else vBtns.visibility = View.GONE
                // An unknown or null status leaves the button visible but with empty text.
                when (value.can_back_deposit) {
                    "yes" -> btnBack.text = "申请退款"
                    "applying" -> btnBack.text = "审核中"
                    "no" -> btnBack.text = "已退款"
                    else -> btnBack.text = ""
                }
            }
        }
}
