/*
 * Shows the user's account balance. On creation the activity builds the Anko layout held in MUI,
 * then asks Apis for balance info by UIM.uid on an IO thread, unwraps it with unpack, and assigns
 * the result on the main thread. The activity's data property forwards to MUI's setter, which
 * fills the large balance text and the two account rows. The request is bound to the activity
 * lifecycle and to a progress indicator, so it stops when either ends. The back arrow finishes the
 * screen, and the detail link and the withdraw button open other screens through their start
 * functions.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.BalanceInfo
import cn.garbefen.mall.ui.component.AccountItemComponentUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.textView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.opaque
import org.jetbrains.anko.gray

/** 账户余额 */
class BalanceActivity : BaseActivity() {
    /**
     * The one MUI instance lives as long as the activity, and the data property below reads and
     * writes through it, so the view state has a single holder.
     */
    private val ui = MUI()
    private var data: BalanceInfo?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must exist before data is assigned, because MUI's setter writes to tvBalance,
        // a lateinit that only createView sets; the request is started after this line for that
        // reason.
        ui.setContentView(this)

        // map runs on the IO scheduler, so unpack never blocks the UI. observeOn moves delivery to
        // the main thread, where the setter may touch views. takeUntil completes the stream as
        // soon as the observable built from UiUtils.progress emits. Any error from the call or
        // from unpack goes to onError, and data keeps its last value.
        Apis.api.balanceInfo(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({
                    data = it
                }, ::onError)
    }

    /**
     * Builds the balance screen's views and keeps references to the parts that data updates.
     */
    class MUI : AnkoComponent<Activity> {
        var data: BalanceInfo? = null
            /**
             * A null value is stored but leaves the views as they were. For example, balance 12.5
             * becomes "12.5 元". The withdraw button's state comes from the canWithdraw flag, not
             * from the can_withdraw amount.
             */
            @SuppressLint("SetTextI18n")
            set(value) {
                field = value
                value?.let {
                    tvBalance.text = "${it.balance} 元"
                    usedItem.detail = "${it.used_balance} 元"
                    withdrawableItem.detail = "${it.can_withdraw} 元"
                    withdrawableItem.btnEnabled = it.canWithdraw
                }
            }
        private lateinit var tvBalance: TextView
        val usedItem = AccountItemComponentUI()
        val withdrawableItem = AccountItemComponentUI()

        override fun createView(ui: AnkoContext<Activity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                relativeLayout {
                    backgroundColor = Color.WHITE
                    val title = textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                        text = "我的余额"
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick { owner.finish() }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams {
                        centerVertically()
                    }
                    // elevation exists only from API 21, so older devices get a flat header.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)

                scrollView {
                    // Stretches the inner layout to at least the viewport height even when the
                    // content is shorter.
                    isFillViewport = true
                    verticalLayout {
                        space().lparams(0, 28.dp, 0f)

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView {
                                textColor = c33
                                textSize = 14f
                                horizontalPadding = 16.dp
                                text = "账户余额（元）"
                            }.lparams(
                                    width = 0,
                                    weight = 1f,
                                    height = wrapContent
                            )
                            textView {
                                textSize = 12f
                                padding = 8.dp
                                textColor = c99
                                backgroundResource = R.drawable.bg_ripple_icon
                                onClick { BalanceUsedActivity.start() }
                                text = "明细 >>"
                            }.lparams(width = wrapContent, height = wrapContent)
                        }

                        space().lparams(0, 28.dp, 0f)

                        // Keeps this reference for the data setter; "0.00" shows until the first
                        // response arrives.
                        tvBalance = textView {
                            horizontalPadding = 16.dp
                            textColor = colorAccent
                            textSize = 30f
                            text = "0.00"
                        }

                        space().lparams(0, 28.dp, 0f)

                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams {
                            width = matchParent
                            height = 1.dp
                        }

                        // createDelegate(this) places each item's views inside this
                        // verticalLayout, and init is called only after createView has built them.
                        // The labels and "0 元" defaults stay until data arrives.
                        usedItem.createView(AnkoContext.createDelegate(this))
                        usedItem.init("已使用", "0 元")

                        withdrawableItem.createView(AnkoContext.createDelegate(this))
                        withdrawableItem.init("可提现", "0 元", "申请提现") {
                            EncashmentActivity.start()
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun start() {
            // FLAG_ACTIVITY_NEW_TASK lets the launch work when globalContext is not an Activity,
            // so start() can be called without an activity at hand.
            Intent(globalContext, BalanceActivity::class.java)
                    .apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    .let {
                        globalContext.startActivity(it)
                    }
        }
    }
}
