/*
 * Lets the user book a pickup for returning an order: it shows a pickup time slot and an address,
 * lets the user change the slot through a date picker and then an hour picker, and on confirm
 * sends the order id, address id and slot bounds to the return API. The address arrives as
 * AddressSelectedEvent messages on RxBus, either a sticky one already stored or one posted after
 * loading the user's default address. The private MUI builds the views and holds the chosen slot
 * and address, which submit reads. A successful submit posts RefreshOrdersEvent, opens
 * ReturnResultActivity with the response and closes this screen.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.AddressSelectedEvent
import cn.garbefen.mall.model.RefreshOrdersEvent
import cn.garbefen.mall.ui.component.OrderConfirmAddressBlock
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Date

import khronos.beginningOfHour
import khronos.day
import khronos.hour
import khronos.minute
import khronos.plus
import khronos.toString
import khronos.with

import kotlinx.coroutines.experimental.rx2.await

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class ReturnActivity: BaseActivity() {
    private val ui = MUI()

    /**
     * Read from the launching intent on every access; it is -1 when the extra is absent, while
     * start() always puts it in.
     */
    private val orderId get() = intent.getIntExtra("orderId", -1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)

        // a sticky event left on the bus is delivered first, then consumed
        val stickyEvent = RxBus.map[AddressSelectedEvent::class.java.name] as? AddressSelectedEvent
        // Every later AddressSelectedEvent on the subject also replaces the shown address until
        // the activity is destroyed.
        val events = RxBus.subject.ofType(AddressSelectedEvent::class.java)
        (if (stickyEvent != null) events.startWith(stickyEvent) else events)
                .observeOn(AndroidSchedulers.mainThread())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeSilent {
                    RxBus.map.remove(AddressSelectedEvent::class.java.name)
                    // Assigning here forwards the address to the address block through MUI's
                    // delegating property.
                    ui.address = it.address
                }

        // The subscription above hands its items to the main thread through observeOn, so a sticky
        // event that existed is still in the map at this check and the default-address lookup is
        // skipped.
        if(RxBus.map[AddressSelectedEvent::class.java.name] as? AddressSelectedEvent == null) {
            Apis.api.getUserAddresses(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeSilent {
                        // Only an address flagged as default is used; if none is, nothing is
                        // posted and the address stays empty until another event arrives.
                        it.firstOrNull(Address::isDefault)?.let {
                            RxBus.postSticky(AddressSelectedEvent(it))
                        }
                    }
        }
    }

    private suspend fun selectTime() {
        val allDates = ui.availableDates
        val dates = allDates.map { it.toString("yyyy-MM-dd") }
        // The selector resolves to the picked index, or null when dismissed, in which case the
        // method returns and the current slot is kept.
        val day = UiUtils.selector(this, dates, 0, "选择日期").await()?.let { allDates[it] } ?: return

        // The hours offered depend on the chosen day, because slots too close to now are filtered
        // out.
        val times = ui.timesForDay(day)
        val postTimeLabels = times.map {
            it.toString("HH:ss") + "~" + (it + 1.hour).toString("HH:ss")
        }

        val time = UiUtils.selector(this, postTimeLabels, 0, "选择日期").await()?.let { times[it] } ?: return

        // Each slot is exactly one hour; assigning times also rewrites the label in tvTime through
        // its setter.
        ui.times = time to (time + 1.hour)
    }

    suspend fun submit() {
        // toast returns Unit, so this line both shows the message and leaves submit when no
        // address is set.
        val address = ui.address ?: return toast("请选择收货地址")
        if(!UiUtils.confirm(this, "预约成功后不可修改，是否确认预约？").await()) return
        // The slot bounds go to the server formatted as full timestamps, for example "2020-01-02
        // 11:00:00".
        val (begin, end) = ui.times
        Apis.api.returnBack(UIM.uid, address.address_id, orderId, begin.toString("yyyy-MM-dd HH:mm:ss"), end.toString("yyyy-MM-dd HH:mm:ss"))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({
                    RxBus.post(RefreshOrdersEvent())
                    ReturnResultActivity.start(it)
                    finish()
                }, ::onError)
    }

    /**
     * Builds the screen and keeps the chosen slot and address; the activity reads and writes them
     * through this object.
     */
    @SuppressLint("SetTextI18n")
    private class MUI: AnkoComponent<ReturnActivity> {
        /**
         * Assigned in createView; the times setter writes to it, so times must not be set before
         * the view is built.
         */
        private lateinit var tvTime: TextView
        val addressUI = OrderConfirmAddressBlock()
        // first day offered by the date selector, set by nextDate()
        private var date = Date()
        /**
         * The initial slot comes from nextDate(), which also overwrites date; that overwrite
         * survives because date is declared, and so initialised, before times.
         */
        var times = nextDate()
            set(value) {
                field = value
                val (start, end) = value
                tvTime.text = start.toString("yyyy-MM-dd HH:mm") + "~" + end.toString("HH:mm")
            }

        var address: Address?
            get() = addressUI.data
            set(value) { addressUI.data = value }

        // earliest one-hour slot at least 90 minutes ahead; after 17:00 it moves to 9:00 the next day,
        // before 9:00 to 9:00 the same day
        private fun nextDate(): Pair<Date, Date> {
            val now = Date()
            // For example, at 10:20 now plus 90 minutes is 11:50, rounded down to 11:00, giving
            // the slot 11:00 to 12:00.
            val next = (now + 90.minute).beginningOfHour.let {
                // with(hour = 17) keeps the current minutes, so at 16:45 the candidate 18:00 is
                // compared with 17:45 and the slot moves to 9:00 the next day.
                if(it > now.with(hour = 17)) now.with(hour = 9, minute = 0, second = 0) + 1.day
                else if(it < now.with(hour = 9, minute = 0, second = 0)) now.with(hour = 9, minute = 0, second = 0)
                else it
            }
            date = next
            return next to next + 1.hour
        }

        /**
         * Eleven days, from the first slot's day to ten days later, each keeping the first slot's
         * time of day.
         */
        val availableDates: List<Date>
            get() = (0..10).map { date + it.day }

        fun timesForDay(day: Date): List<Date> {
            // availableAt is the start of the hour 90 minutes from now; at 10:20 it is 11:00, so
            // today loses 9:00 and 10:00 and keeps 12:00 through 17:00.
            val availableAt = 90.minute.since.beginningOfHour
            // Nine start hours, 9 through 17, so the last slot runs 17:00 to 18:00; later days
            // keep all nine.
            return (9..17).map {
                day.with(hour = it, minute = 0, second = 0)
            }.filter { it.after(availableAt) }
        }

        /**
         * Lays out a header with a centred title and a back button, then a scrolling column with
         * the time row, the address block and the confirm button.
         */
        override fun createView(ui: AnkoContext<ReturnActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                val owner: Activity = ui.owner

                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView("立即归还") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams(wrapContent, wrapContent) {
                        centerInParent()
                    }

                    imageView {
                        setBackgroundResource(R.drawable.bg_ripple_icon)
                        8.dp.let { setPadding(it, it, it, it) }
                        onClick { owner.onBackPressed() }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams(wrapContent, wrapContent) {
                        centerVertically()
                    }
                    // Elevation only exists from API 21, so the header has no shadow on older
                    // devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(matchParent, 48.dp)

                scrollView {
                    // Filling the viewport lets the weighted space below push the confirm button
                    // to the bottom on tall screens.
                    isFillViewport = true
                    verticalLayout {
                        linearLayout {
                            setPadding(horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon, horizontalPaddingCommon)
                            gravity = Gravity.CENTER_VERTICAL
                            // The coroutine-based onClick allows calling the suspending selectTime
                            // directly.
                            onClick { ui.owner.selectTime() }

                            textView("取件时间：") {
                                textSize = 12f
                                textColor = c33
                            }.lparams(wrapContent, wrapContent)

                            tvTime = textView {
                                textSize = 12f
                                gravity = Gravity.END
                                textColor = c33
                                val (start, end) = times
                                text = start.toString("yyyy-MM-dd HH:mm") + "~" + end.toString("HH:mm")
                            }.lparams(0, wrapContent, 1f)

                            imageView {
                                scaleType = ImageView.ScaleType.CENTER_INSIDE
                                imageResource = R.mipmap.me_icon_confirm
                            }
                        }.lparams(matchParent, wrapContent)
                        // The address block adds its views into this column through the delegate
                        // context.
                        addressUI.createView(AnkoContext.createDelegate(this))
                        space().lparams(0, 0, 1f)
                        textView("确认") {
                            textSize = 16f
                            textColor = Color.WHITE
                            verticalPadding = 8.dp
                            gravity = Gravity.CENTER
                            onClick { ui.owner.submit() }
                            setBackgroundResource(R.drawable.bg_btn_accent_selector)
                        }.lparams(matchParent, wrapContent) {
                            gravity = Gravity.CENTER_HORIZONTAL
                            verticalMargin = 12.dp
                            horizontalMargin = 12.dp
                        }
                    }
                }.lparams(matchParent, matchParent)
            }
        }
    }

    companion object {
        /**
         * Starts from the application context, which is not an activity, so Android requires
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(orderId: Int) {
            val context: Context = globalContext
            val intent = context.intentFor<ReturnActivity>("orderId" to orderId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
