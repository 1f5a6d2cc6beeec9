/*
 * Shows a purchase page for a membership card and starts its payment when the user taps buy. MUI
 * builds the whole view tree in code and owns the payment selector; submit reads that selector's
 * checked position, asks the server for a payment order, and hands the order to the Alipay helper
 * or the WeChat SDK depending on which payment block the response carries. The chain does the
 * network call and unpacking on the io scheduler and shows results on the main thread. It stops
 * when the activity's lifecycle ends it or when the progress indicator's observable emits.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.PaymentResp
import cn.garbefen.mall.model.exception.ServerException
import cn.garbefen.mall.model.local.PaymentMethod
import cn.garbefen.mall.model.payment.PayResult
import cn.garbefen.mall.ui.component.PaymentSelectorUI
import cn.garbefen.mall.ui.component.TitleDetailUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.PayUtils
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.getJsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.append
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class BuyVip1Activity : BaseActivity() {

    private val ui = MUI()

    companion object {
        // Launches the page from the global context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set or Android refuses the start.
        fun start() {
            val intent = globalContext.intentFor<BuyVip1Activity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds MUI with this activity as owner; MUI's click handlers cast the owner back to
        // BuyVip1Activity, so the page only works when this class is the owner.
        ui.setContentView(this)
    }

    /**
     * Validates the selector position, requests the order, then branches on the response type.
     * Failures in any stage, including the ServerException raised here, go to onError.
     */
    fun submit() {
        val index = ui.paymentSelectorUI.checkedPosition
        // A negative position means nothing is checked. Any position above 2 is also rejected
        // before a type is chosen.
        if (index <0 || index >2) {
            toast("请选择支付方式")
            return
        }

        // selector position to the payment type sent to the server
        val type = when (index) {
            // Positions map as 0 to type 2, 1 to type 1 and 2 to type 3. The first two match the
            // ids of the PaymentMethod entries MUI puts in the selector, in the same order.
            0 -> 2
            1 -> 1
            else -> 3
        }

        // Runs on the io thread; unpack turns the raw response into a PaymentResp or throws, which
        // ends the stream with an error.
        Apis.api.buyVipCard(UIM.uid, type)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .flatMapSingle { paymentResp ->
                    when {
                        // WeChat is tested first, so a response carrying both blocks goes the
                        // WeChat way. The response passes through unchanged so the SDK call can be
                        // made later on the main thread.
                        paymentResp.wx_app != null -> Single.just(paymentResp)
                        // Alipay is run inside the chain, and whatever its Single emits becomes
                        // the result checked in subscribe.
                        paymentResp.ali_app != null -> PayUtils.alipay(this@BuyVip1Activity, paymentResp.ali_app)
                        else -> Single.error<Any>(ServerException("支付失败"))
                    }
                }
                .doOnNext { L.w("doOnNext, $it") }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({ result ->
                    L.w("pay finish")
                    // The result is either a PayResult from the Alipay branch or the untouched
                    // PaymentResp from the WeChat branch, so both types are matched below.
                    L.w(getJsonLog(result))
                    // Other result types fall through with only the log above.
                    when (result) {
                        is PayResult ->
                            if (result.resultStatus == "9000") {
                                // Only the exact status string "9000" is treated as success; any
                                // other status shows the result's memo.
                                toast("支付成功")
                            } else {
                                toast(result.memo)
                            }
                        is PaymentResp -> {
                            if (result.wx_app != null) {
                                // The app id comes from the server's WeChat block, not from local
                                // config.
                                val wxapi = WXAPIFactory.createWXAPI(this@BuyVip1Activity, result.wx_app.appid)
                                // Stored in shared PayUtils state before the request is sent, so
                                // any code that later reads it sees the value set here.
                                PayUtils.lastPaymentFrom = 4
                                wxapi.sendReq(result.wx_app.toReq())
                            }
                        }
                    }
                }, ::onError)
    }


    /**
     * Builds the page for any AnkoContext but assumes its owner is an Activity and, for the buy
     * button, a BuyVip1Activity.
     */
    class MUI : AnkoComponent<Any> {

        /**
         * Kept as a field so submit can read the checked position from the same selector instance
         * that was put on screen.
         */
        val paymentSelectorUI = PaymentSelectorUI()

        override fun createView(ui: AnkoContext<Any>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                // Cast once here so the back button can finish whatever activity owns the layout.
                val activity = ui.owner as Activity
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                        text = "购买体验卡"
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        val padding = 8.dp
                        setPadding(padding, padding, padding, padding)
                        // Closes the page without any confirmation, abandoning a payment that has
                        // not started.
                        onClick {
                            activity.finish()
                        }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams {
                        centerVertically()
                    }
                    // Elevation only exists from Lollipop on, so older devices get a flat header.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(width = matchParent, height = 48.dp)

                scrollView {
                    // Lets the inner content stretch to at least the viewport height when it is
                    // shorter than the screen.
                    isFillViewport = true
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        // Builds the title block as a child of this vertical layout through a
                        // delegate context, not as a separate content view.
                        TitleDetailUI("体验卡", "品质生活，尊贵由你。").createView(AnkoContext.createDelegate(this@verticalLayout))

                        imageView {
                            imageResource = R.mipmap.img_vip_card
                        }.lparams(width = 215.dp, height = 130.dp) {
                            horizontalMargin = 12.dp
                            verticalMargin = 12.dp
                        }

                        textView {
                            verticalPadding = 8.dp
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            textSize = 14f
                            horizontalPadding = horizontalPaddingCommon
                            text = "注：仅限前 100 名用户"
                        }

                        view {
                            // A full-width 8dp bar in light grey separates the sections.
                            backgroundColor = 242.gray.opaque
                        }.lparams(width = matchParent, height = 8.dp)

                        space {

                        }.lparams(width = 0, height = 24.dp, weight = 0f)


                        textView {
                            textColor = c33
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            textSize = 15f
                            verticalPadding = 8.dp
                            horizontalPadding = horizontalPaddingCommon
                            text = "一、享有服务："
                        }
                        textView {
                            // Each pair is a bold-less title and its description, rendered below
                            // as bulleted text.
                            val lst = listOf("尊贵特权" to "LV、Chanel、Dior、Gucci 等所有世界顶级品牌需缴纳租金的包包全部免费无次数限制随心使用",
                                    "专属服务" to "专属的时尚顾问为您做搭配指导，让您的每一次出行都能都够耀眼夺目",
                                    "其他服务" to "其它专属服务陆续开放中，凡持有抢鲜体验卡的用户优先享有体验权")
                            textSize = 14f
                            setLineSpacing(0f, 1.2f)
                            verticalPadding = 8.dp
                            horizontalPadding = horizontalPaddingCommon
                            textColor = c33
                            // Each item appends its title with a bullet, a line break, the
                            // indented description in c99 colour, then two line breaks, so items
                            // are separated by a blank line.
                            text = SpannableStringBuilder().apply {
                                for ((title, msg) in lst) {
                                    append(title, BulletSpan())
                                    appendln()
                                    // transparent text indents the description under the bullet
                                    append("缩进", ForegroundColorSpan(Color.TRANSPARENT))
                                    append(msg, ForegroundColorSpan(c99))
                                    appendln()
                                    appendln()
                                }
                            }
                        }

                        textView {
                            textColor = c33
                            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            textSize = 15f
                            verticalPadding = 8.dp
                            horizontalPadding = horizontalPaddingCommon
                            text = "二、使用规则："
                        }
                        textView {
                            // Same layout as the service list above, with the usage rules as
                            // content.
                            val lst = listOf("如何使用" to "用户选中喜欢的包包只需缴纳押金和少量服务费（服务费含：不同价值包包的中/高/VIP级别包装费及折旧费）",
                                    "时间计算" to "从开卡之日起计算时间至 100 天结束本卡使用权",
                                    "活动时间" to "仅限前100名，每个ID只限购买一次，先抢先得")
                            textSize = 14f
                            setLineSpacing(0f, 1.2f)
                            verticalPadding = 8.dp
                            horizontalPadding = horizontalPaddingCommon
                            textColor = c33
                            text = SpannableStringBuilder().apply {
                                for ((title, msg) in lst) {
                                    append(title, BulletSpan())
                                    appendln()
                                    append("缩进", ForegroundColorSpan(Color.TRANSPARENT))
                                    append(msg, ForegroundColorSpan(c99))
                                    appendln()
                                    appendln()
                                }
                            }
                        }

                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams(width = matchParent, height = 8.dp)

                        textView {
                            textSize = 14f
                            textColor = c33
                            horizontalPadding = horizontalPaddingCommon
                            verticalPadding = 8.dp
                            text = "请选择支付方式："
                        }.lparams(width = matchParent, height = wrapContent)

                        // The selector builds its own views inside this layout; the list given to
                        // data decides what the positions read in submit refer to.
                        with(paymentSelectorUI) {
                            createView(AnkoContext.createDelegate(this@verticalLayout))
                            // Two entries, so only positions 0 and 1 can be checked here.
                            data = listOf(
                                    PaymentMethod(2, R.mipmap.wallet_icon_paypal, "支付宝支付"),
                                    PaymentMethod(1, R.mipmap.wallet_icon_wechatl, "微信支付")
                            )
                        }

                        space {

                        }.lparams(width = 0, height = 24.dp, weight = 0f)
                    }.lparams(width = matchParent, height = wrapContent)

                }.lparams(width = matchParent, height = 0, weight = 1f)

                // Fixed 48dp bar outside the scroll view, so the price and buy button stay visible
                // while the content scrolls.
                linearLayout {
                    textView {
                        backgroundColor = Color.WHITE
                        textColor = c33
                        textSize = 14f
                        gravity = Gravity.CENTER
                        // The price is fixed text, not taken from the server response.
                        text = "总价：¥ 288"
                    }.lparams(width = 0, height = matchParent, weight = 1f)
                    textView {
                        backgroundColor = colorAccent
                        textColor = Color.WHITE
                        textSize = 14f
                        gravity = Gravity.CENTER
                        // Starts submit on every tap; nothing here blocks a second tap while a
                        // request is running.
                        onClick {
                            (ui.owner as BuyVip1Activity).submit()
                        }
                        text = "立即购买"
                    }.lparams(width = 0, height = matchParent, weight = 1f)
                }.lparams(width = matchParent, height = 48.dp)
            }
        }

    }
}
