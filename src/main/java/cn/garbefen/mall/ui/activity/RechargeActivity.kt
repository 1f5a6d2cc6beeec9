/*
 * Implements a recharge screen: the user enters a whole-number amount, picks Alipay or WeChat, and
 * the activity creates a recharge order on the server and hands it to that payment SDK. onCreate
 * builds the Anko layout held in MUI, loads the withdrawable balance into it, and listens on RxBus
 * for payment results. Alipay's result comes back inside the submit chain, while WeChat's arrives
 * later as a PaymentResultEvent that only counts when PayUtils.lastPaymentFrom is 2. Both success
 * paths end in onSuccess, which opens PaySuccessActivity and closes this screen.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.BalanceInfo
import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.model.local.PaymentMethod
import cn.garbefen.mall.ui.component.PaymentSelectorUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.jsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class RechargeActivity : BaseActivity() {

	private val ui = MUI()
	/**
	 * Called by the confirm button; it validates the input, maps the selected row to a pay type
	 * and starts the matching order-and-pay chain, toasting instead when a step fails.
	 */
	fun submit() {
		val amount = ui.amount
		if (amount.isEmpty()) {
			toast("请输入金额")
			return
		}
		// The field accepts only digits, but a value past Int range such as 99999999999 still
		// fails toInt and lands in the catch.
		val intAmount = try {
			amount.toInt()
		} catch (e: Exception) {
			toast("请正确输入金额")
			return
		}

		// A position outside 0..1 skips both payment paths and falls through to the "choose a
		// payment method" toast.
		val checkedPosition = ui.paymentSelectorUI.checkedPosition
		if (checkedPosition in 0..1) {
			// selector position 0 is Alipay (type 2), position 1 is WeChat (type 1)
			val payType = when (checkedPosition) {
				0 -> 2
				1 -> 1
				else -> 3
			}

			when (payType) {
				1 -> {
					// Each chain ends when the observable from UiUtils.progress(this) emits; these
					// order chains are not bound to the lifecycle, unlike the balance request.
					Apis.api.createOrderRecharge(UIM.uid, intAmount, payType)
							.subscribeOn(Schedulers.io())
							.map { unpack(it) }
							.observeOn(AndroidSchedulers.mainThread())
							.takeUntil(UiUtils.progress(this).toObservable<Any>())
							.subscribe({
								L.w(it.jsonLog)
								// When wx_app is null the order response is only logged and
								// nothing else happens.
								it.wx_app?.let {
									val wxApi = WXAPIFactory.createWXAPI(this@RechargeActivity, it.appid)
									// Marks the pending payment so the RxBus listener in onCreate
									// treats the next successful PaymentResultEvent as this
									// recharge.
									PayUtils.lastPaymentFrom = 2
									wxApi.sendReq(it.toReq())
								}
							}, ::onError)
				}
				// The Alipay SDK call runs inside the chain through flatMapSingle, so its result
				// reaches subscribe directly and no RxBus event is involved.
				2 -> Apis.api.createOrderRecharge(UIM.uid, intAmount, payType)
						.subscribeOn(Schedulers.io())
						.map { unpack(it) }
						.flatMapSingle { PayUtils.alipay(this@RechargeActivity, it.ali_app!!) }
						.observeOn(AndroidSchedulers.mainThread())
						.takeUntil(UiUtils.progress(this).toObservable<Any>())
						.subscribe({
							// Only resultStatus "9000" is treated as success; any other status
							// shows the SDK's memo text.
							if (it.resultStatus == "9000") {
								onSuccess()
							} else {
								toast(it.memo)
							}
						}, ::onError)
			}
			return
		}
		toast("请选择支付方式")
	}

	/**
	 * Reads the amount from the field again rather than reusing the value submit parsed; an input
	 * of 50 is shown as "¥ 50".
	 */
	private fun onSuccess() {
		val intAmount = ui.amount.toInt()
		val money = "¥ $intAmount"
		PaySuccessActivity.start("支付成功", money)
		finish()
	}

	/**
	 * Delegates to the MUI property, whose setter also updates the balance label.
	 */
	private var balanceInfo: BalanceInfo?
		get() = ui.balanceInfo
		set(value) {
			ui.balanceInfo = value
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ui.setContentView(this)

		// The balance request is bound to the activity lifecycle, so a result that arrives after
		// destruction is not delivered.
		Apis.api.balanceInfo(UIM.uid)
				.subscribeOn(Schedulers.io())
				.map { unpack(it) }
				.observeOn(AndroidSchedulers.mainThread())
				.bindToLifecycle(this)
				.takeUntil(UiUtils.progress(this).toObservable<Any>())
				.subscribe({
					balanceInfo = it
				}, ::onError)

		// Receives results from the WeChat flow; failed events are ignored here, and errors in the
		// stream are only logged.
		RxBus.subject
				.ofType(PaymentResultEvent::class.java)
				.observeOn(AndroidSchedulers.mainThread())
				.bindToLifecycle(this@RechargeActivity)
				.subscribe({
					if (it.success) {
						if (PayUtils.lastPaymentFrom == 2) {
							onSuccess()
						}
					}
				}, { L.e(it) })
	}

	/**
	 * Holds the view references and the payment selector that submit and onSuccess read;
	 * createView must run, through setContentView, before amount is read.
	 */
	private class MUI : AnkoComponent<RechargeActivity> {
		var balanceInfo: BalanceInfo? = null
			/**
			 * A null value is stored but leaves the label unchanged; can_withdraw of 12.5 shows as
			 * "12.5 元".
			 */
			@SuppressLint("SetTextI18n")
			set(value) {
				field = value
				value ?: return
				tvBalance.text = "${value.can_withdraw} 元"
			}

		private lateinit var etAmount: EditText
		private lateinit var tvBalance: TextView
		val paymentSelectorUI = PaymentSelectorUI()

		override fun createView(ui: AnkoContext<RechargeActivity>): View = with(ui) {
			verticalLayout {
				backgroundColor = Color.WHITE

				relativeLayout {
					backgroundColor = Color.WHITE
					textView("立即充值") {
						typeface = Typeface.defaultFromStyle(Typeface.BOLD)
						textSize = 18f
						setTextColor(c33)
					}.lparams(wrapContent, wrapContent) {
						centerInParent()
					}

					imageView {
						backgroundResource = R.drawable.bg_ripple_icon
						setPadding(8.dp, 8.dp, 8.dp, 8.dp)
						onClick { ui.owner.finish() }
						setImageResource(R.drawable.ic_arrow_back_black_24dp)
					}.lparams(wrapContent, wrapContent) {
						centerVertically()
					}

					// Elevation is only set on API 21 and above, where View.setElevation exists.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						elevation = 1.6f.dpf
					}

				}.lparams(matchParent, 48.dp)

				scrollView {
					overScrollMode = View.OVER_SCROLL_NEVER

					verticalLayout {
						space().lparams(width = 0, height = 24.dp, weight = 0f)
						textView {
							textSize = 16f
							setTextColor(c33)
							setPadding(16.dp, 0, 16.dp, 0)
							text = "充值金额（元）"
						}
						space().lparams(width = 0, height = 24.dp, weight = 0f)

						linearLayout {
							horizontalPadding = horizontalPaddingCommon
							gravity = Gravity.CENTER_VERTICAL

							imageView {
								setImageResource(R.mipmap.wallet_icon_money)
							}

							// Assigned here so the amount getter can read it; it is lateinit, so
							// reading before createView throws.
							etAmount = editText {
								hint = "请输入充值金额"
								background = null
								inputType = InputType.TYPE_CLASS_NUMBER
								singleLine = true
								imeOptions = EditorInfo.IME_ACTION_DONE
							}.lparams(matchParent, wrapContent) {
								horizontalMargin = horizontalPaddingCommon
							}
						}

						linearLayout {
							horizontalPadding = horizontalPaddingCommon
							textView {
								text = "可用余额"
							}
							tvBalance = textView {

							}
						}

						textView("请选择支付方式：") {
							textSize = 14f
							textColor = c33
							horizontalPadding = horizontalPaddingCommon
							verticalPadding = 24.dp
						}.lparams(matchParent, wrapContent)

						// The selector builds its views into this vertical layout, and its data is
						// set right after; list index 0 is Alipay and 1 is WeChat, matching
						// submit.
						paymentSelectorUI.createView(AnkoContext.createDelegate(this))
						paymentSelectorUI.data = listOf(
								PaymentMethod(2, R.mipmap.wallet_icon_paypal, "支付宝支付"),
								PaymentMethod(1, R.mipmap.wallet_icon_wechatl, "微信支付"))

						textView("确认充值") {
							textSize = 16f
							setTextColor(Color.WHITE)
							setPadding(0, 8.dp, 0, 8.dp)
							gravity = Gravity.CENTER
							onClick { ui.owner.submit() }
							backgroundResource = R.drawable.bg_btn_accent_selector
						}.lparams(matchParent, wrapContent) {
							gravity = Gravity.CENTER_HORIZONTAL
							margin = 12.dp
						}

						textView("注：不支持信用卡、花呗等信贷类型") {
							gravity = Gravity.CENTER
							textSize = 12f
							textColor = c99
						}.lparams(matchParent, wrapContent)

					}
				}
			}
		}

		/**
		 * Returns the raw text, which may be empty; submit checks that before converting it.
		 */
		val amount: String get() = etAmount.text.toString()
	}

	companion object {
		/**
		 * Launches from the application-wide context, which is why the intent needs the new-task
		 * flag.
		 */
		fun start() {
			globalContext.startActivity(globalContext.intentFor<RechargeActivity>().newTask())
		}
	}
}
