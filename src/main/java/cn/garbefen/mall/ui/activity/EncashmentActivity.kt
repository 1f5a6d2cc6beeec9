/*
 * Runs a cash-withdrawal screen: it loads the user's withdrawable balance, takes the chosen bank
 * card from bus events and the typed amount, and posts a withdrawal request. EncashmentActivity
 * owns the network calls and the checks, while the nested MUI builds the Anko layout and holds the
 * view state. The activity's balanceInfo and card properties only forward to MUI, so
 * setContentView must run before they are used. Clicks inside MUI reach the activity through
 * owner. Until the balance arrives, submit has no upper limit to check against.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.BalanceInfo
import cn.garbefen.mall.model.Card
import cn.garbefen.mall.model.CardSelectedEvent
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.WithdrawParam
import cn.garbefen.mall.ui.component.PaymentAccountItemUI
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.editText
import org.jetbrains.anko.space
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.opaque
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.margin

/**提现
 */
class EncashmentActivity : BaseActivity() {

    /**
     * Created with the activity, but its lateinit views exist only after createView runs, so
     * reading amount before setContentView throws UninitializedPropertyAccessException.
     */
    private val ui = MUI()

    companion object {
        // Starts from the shared globalContext; Android requires FLAG_ACTIVITY_NEW_TASK when an
        // activity is launched from a context that is not an Activity.
        fun start() {
            val intent = globalContext.intentFor<EncashmentActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    /**
     * Public read, private write; storing a value also refreshes the balance label in MUI.
     */
    var balanceInfo: BalanceInfo?
        get() = ui.balanceInfo
        private set(value) {
            ui.balanceInfo = value
        }
    /**
     * Backed by the payment item's data, so the selected card shown and the card submitted are one
     * value.
     */
    private var card: Card?
        get() = ui.card
        set(value) {
            ui.card = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // Fetches the balance off the main thread and handles the result on it. bindToLifecycle
        // disposes the request when the activity is destroyed, and takeUntil ends it early once
        // the UiUtils.progress observable emits.
        Apis.api
                .balanceInfo(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Null>())
                .subscribe({
                    // When the server reports that withdrawal is not allowed now, the screen shows
                    // a toast and closes without storing the balance.
                    if (!it.canWithdraw) {
                        toast("当前时间不能提现")
                        finish()
                    } else {
                        balanceInfo = it
                    }

                }, {
                    // Any load failure also closes the screen, because nothing else on it works
                    // without a balance.
                    onError(it)
                    finish()
                })

        // A sticky event kept in the bus map is replayed first
        val sticky = RxBus.map[CardSelectedEvent::class.java.name] as? CardSelectedEvent
        // Each CardSelectedEvent arriving while the activity lives replaces the card. startWith
        // delivers a card picked before this screen subscribed.
        val events = RxBus.subject.ofType(CardSelectedEvent::class.java)
        (if (sticky != null) events.startWith(sticky) else events)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // Clears the sticky copy on every event, so a later visit does not start with
                    // a stale card.
                    RxBus.map.remove(CardSelectedEvent::class.java.name)
                    card = it.card
                }, ::onError)
    }

    /**
     * Checks run in order: card, non-empty amount, then the upper limit. The first check that
     * fails shows a toast and stops the submit.
     */
    fun submit() {
        // Local copy lets Kotlin smart-cast the property to non-null for the request below.
        val card = card
        if (card == null) {
            toast("请选择银行卡")
            return
        }
        val amount = ui.amount
        if (amount.isEmpty()) {
            toast("请输入金额")
            return
        }

        // The limit applies only when both strings parse as doubles. Example: can_withdraw
        // "100.50" with amount "200" is rejected, while "50" goes through. If the balance has not
        // loaded or does not parse, the check is skipped.
        val max = balanceInfo?.can_withdraw?.toDoubleOrNull()
        if (max != null) {
            val value = amount.toDoubleOrNull()
            if (value != null && value > max) {
                toast("超出可提现金额")
                return
            }
        }

        // Sends the amount string as typed, together with the card's bank, number, name and phone.
        // Success shows a toast and closes the screen, and errors leave it open for another try.
        Apis.api
                .withdraw(WithdrawParam(UIM.uid,
                        amount,
                        card.bank,
                        card.number,
                        card.name,
                        card.phone))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Null>())
                .subscribe({
                    toast("申请提交成功")
                    finish()
                }, ::onError)
    }

    /**
     * Builds the page: a 48dp title bar with a back button, then a scrolling column with the
     * payment item, the amount field, the balance row and the submit button.
     */
    class MUI : AnkoComponent<EncashmentActivity> {
        /**
         * A null value is stored but leaves the label text unchanged. Example: can_withdraw
         * "88.00" shows "88.00 元".
         */
        var balanceInfo: BalanceInfo? = null
            @SuppressLint("SetTextI18n")
            set(value) {
                field = value
                value?.apply {
                    tvBalance.text = "${value.can_withdraw} 元"
                }
            }
        private lateinit var etAmount: EditText
        private lateinit var tvBalance: TextView

        /**
         * Holds the selected card; its view is embedded in the column built below.
         */
        private val payment = PaymentAccountItemUI()

        var card: Card?
            get() = payment.data
            set(value) {
                payment.data = value
            }

        /**
         * Raw field text, untrimmed. An empty string means nothing was entered.
         */
        val amount: String get() = etAmount.text.toString()

        override fun createView(ui: AnkoContext<EncashmentActivity>): View = with(ui) {
            verticalLayout {
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("立即提现") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams(wrapContent, wrapContent) {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        val p = 8.dp
                        setPadding(p, p, p, p)
                        onClick { owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }
                    // elevation exists only from API 21, so older devices get a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)
                scrollView {
                    isFillViewport = true
                    overScrollMode = View.OVER_SCROLL_NEVER
                    verticalLayout {
                        // createDelegate adds the component's root view to this column, so lparams
                        // applies to it here.
                        payment.createView(AnkoContext.createDelegate(this@verticalLayout))
                                .lparams(matchParent, 120.dp)
                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams(matchParent, 1.dp)
                        space().lparams(0, 24.dp, 0f)
                        textView("提现金额") {
                            textSize = 16f
                            textColor = c33
                            horizontalPadding = 16.dp
                        }
                        space().lparams(0, 24.dp, 0f)
                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            imageView(R.mipmap.wallet_icon_money)
                            // Digits plus a decimal point with no sign, so the keyboard cannot
                            // enter negative numbers.
                            etAmount = editText {
                                hint = "请输入提现金额"
                                background = null
                                inputType = InputType.TYPE_CLASS_NUMBER or
                                        InputType.TYPE_NUMBER_FLAG_DECIMAL
                            }.lparams(matchParent, wrapContent) {
                                horizontalMargin = horizontalPaddingCommon
                            }
                        }
                        linearLayout {
                            textView("可用余额")
                            space().lparams(8.dp, 0, 0f)
                            tvBalance = textView()
                            space().lparams(0, 0, 1f)
                            textView("全部提现") {
                                val p = 8.dp
                                setPadding(p, p, p, p)
                                // Copies can_withdraw into the field exactly as received. Before
                                // the balance loads, the tap does nothing.
                                onClick {
                                    val canWithdraw = owner.balanceInfo?.can_withdraw
                                    if (canWithdraw != null) {
                                        etAmount.setText(canWithdraw)
                                    }
                                }
                            }
                        }
                        textView("申请提现（7个工作日内到账）") {
                            textSize = 10f
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER
                            textColor = Color.WHITE
                            backgroundResource = R.drawable.bg_btn_accent
                            // Delegates to the activity, which owns validation and the request.
                            onClick { owner.submit() }
                        }.lparams(matchParent, wrapContent) {
                            margin = 12.dp
                        }
                        space().lparams(0, 24.dp, 0f)
                    }
                }
            }
        }
    }

}
