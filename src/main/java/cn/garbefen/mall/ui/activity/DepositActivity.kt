/*
 * Shows the current user's deposit summary. onCreate builds the Anko layout held in MUI, then
 * fetches the deposit detail for UIM.uid on an IO thread, unpacks it, and on the main thread
 * assigns it to ui.data. That setter writes the amounts into the large total text and the three
 * account rows. The layout must be created before any data arrives, because the setter touches
 * views that only exist after createView. The request is bound to the activity lifecycle and also
 * stops once the observable built from UiUtils.progress emits.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.DepositDetail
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
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class DepositActivity : BaseActivity() {

    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before the subscription below, since ui.data's setter uses tvDeposit and
        // the three items, which createView sets up.
        ui.setContentView(this)

        // Network work runs on Schedulers.io and the result is switched to the main thread before
        // it reaches ui.data, because the setter changes views.
        Apis.api.depositDetail(UIM.uid)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this@DepositActivity)
            .takeUntil(UiUtils.progress(this@DepositActivity).toObservable<Any>())
            .subscribe({
                // Assigning here runs MUI's data setter, which refreshes every amount on screen.
                ui.data = it
            }, ::onError)

    }

    @SuppressLint("SetTextI18n")
    private class MUI : AnkoComponent<DepositActivity> {


        /**
         * A null value only updates the stored field and leaves the amounts already shown. Each
         * non-null sum gets the yuan suffix, so a sum of 12.50 is shown as "12.50 元".
         */
        var data: DepositDetail? = null
            set(value) {
                field = value
                if (value != null) {
                    tvDeposit.text = value.final_amount_deposit_sum + " 元"
                    availableItem.detail = value.can_deduct_deposit_sum + " 元"
                    frozenItem.detail = value.final_amount_sum + " 元"
                    compensationItem.detail = value.compensation_fee_sum + " 元"
                }

            }
        /**
         * Assigned in createView to the large amount text, so reading it before setContentView
         * would fail.
         */
        private lateinit var tvDeposit: TextView

        /**
         * Each of the three rows is inflated into the scroll content by createView and labelled
         * through init with a "0 元" default until data is set.
         */
        val availableItem = AccountItemComponentUI()
        val frozenItem = AccountItemComponentUI()
        val compensationItem = AccountItemComponentUI()

        override fun createView(ui: AnkoContext<DepositActivity>): View = with(ui) {

            verticalLayout {
                backgroundColor = Color.WHITE

                // The owning activity is captured here because inside the nested layout lambdas
                // `this` refers to the views, and the back button needs it to call finish.
                val activity = owner

                // title bar with back button
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("我的押金") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33

                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick {
                            activity.finish()
                        }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // Elevation exists only from API 21 (Lollipop), so older devices get the bar
                    // without a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }

                }.lparams(matchParent, 48.dp)


                scrollView {
                    // This lets the inner layout stretch to at least the scroll view's height when
                    // the content is short.
                    isFillViewport = true
                    verticalLayout {

                        space().lparams(0, 28.dp, 0f)

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL

                            textView("总押金（元）") {
                                textColor = c33
                                textSize = 14f
                                horizontalPadding = 16.dp
                            }.lparams(0, wrapContent, 1f)

                            textView("退押金 >>") {
                                textSize = 12f
                                padding = 8.dp

                                textColor = c99

                                backgroundResource = R.drawable.bg_ripple_icon
                                onClick {
                                     // Opens the deposit list screen through its own static
                                     // starter, not through an intent built here.
                                     DepositListActivity.start()
                                }
                            }.lparams()
                        }

                        space().lparams(0, 28.dp, 0f)

                        // The reference is kept so the data setter can replace the "0.00"
                        // placeholder with the total deposit.
                        tvDeposit = textView("0.00") {
                            horizontalPadding = 16.dp
                            textColor = colorAccent
                            textSize = 30f
                        }

                        space().lparams(0, 28.dp, 0f)



                        view {
                            backgroundColor = 0xF2.gray.opaque
                        }.lparams(matchParent, 1.dp)

                        // createDelegate(this) makes the row's view a child of this vertical
                        // layout, placing it under the divider in the order of these calls.
                        availableItem.createView(AnkoContext.Companion.createDelegate(this))
                        availableItem.init("可用押金", "0 元")
                        frozenItem.createView(AnkoContext.Companion.createDelegate(this))
                        frozenItem.init("冻结押金", "0 元")

                        compensationItem.createView(AnkoContext.Companion.createDelegate(this))
                        compensationItem.init("定损赔付", "0 元")

                    }
                }
            }
        }

    }


    companion object {
        /**
         * Starts from the application-wide globalContext, not from an Activity, so
         * FLAG_ACTIVITY_NEW_TASK is added, as Android requires for a launch from a non-Activity
         * context.
         */
        fun start() {
            globalContext.apply {
                val intent = intentFor<DepositActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

}
