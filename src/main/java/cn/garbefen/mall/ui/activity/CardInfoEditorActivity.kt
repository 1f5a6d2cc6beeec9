/*
 * Collects a bank card's type, number, holder name and reserved phone number, then posts them as a
 * CardSelectedEvent on RxBus and closes. On creation it fetches the user's card list in the
 * background while a progress indicator is shown, and it listens on RxBus for
 * CardModelSelectedEvent, which is the only thing that fills the bank field. Tapping the bank row
 * opens BankSelectorDialogFragment with the fetched list. submit checks the fields in a fixed
 * order and stops at the first problem with a toast. The layout is built in code by the nested MUI
 * component, whose view references the activity reads when it validates and submits.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.content.Intent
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
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.horizontalPaddingCommon
import cn.garbefen.mall.model.Card
import cn.garbefen.mall.model.CardModel
import cn.garbefen.mall.model.CardModelSelectedEvent
import cn.garbefen.mall.model.CardSelectedEvent
import cn.garbefen.mall.model.CardWrapper
import cn.garbefen.mall.ui.fragment.BankSelectorDialogFragment
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.subscribeSilent
import cn.garbefen.mall.util.ext.toast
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
import org.jetbrains.anko.editText
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Screen with no result code; its output leaves through RxBus, so callers must subscribe to
 * CardSelectedEvent instead of using onActivityResult.
 */
class CardInfoEditorActivity : BaseActivity() {
    /**
     * Created eagerly, but its lateinit views exist only after setContentView in onCreate, so
     * nothing may touch ui.tvBank or the edit texts before that call.
     */
    private val ui = MUI()
    /**
     * Stays null until the card-list request succeeds, and stays null if it fails; while null,
     * selectBank does nothing, so the bank row is inert.
     */
    private var cardList: CardWrapper? = null
    /**
     * The setter mirrors the chosen model's cart_name into tvBank; assigning null keeps the
     * previous text on screen while submit then treats the bank as unselected.
     */
    private var cardModel: CardModel? = null
        set(value) {
            field = value
            if (value != null)
                ui.tvBank.text = value.cart_name
        }

    /**
     * Both subscriptions are tied to this activity's lifecycle, so they are disposed with it and
     * do not outlive the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)

        // Runs the request on the io scheduler and delivers on the main thread so the success
        // lambda may store the list. takeUntil ends the stream as soon as the observable from
        // UiUtils.progress emits. Errors go to onError and leave cardList null.
        Apis.api.cardList(UIM.uid)
                .subscribeOn(Schedulers.io())
                .unpack()
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe(
                        { cardList = it },
                        ::onError
                )

        // Each event replaces cardModel, so the latest selection wins; delivery on the main thread
        // matters because the setter writes to a view.
        RxBus.subject.ofType(CardModelSelectedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribeSilent {
                    cardModel = it.card
                }
    }

    /**
     * Copies cartList into a new ArrayList for the dialog, which is shown under the tag "bank";
     * nothing happens when the list has not loaded.
     */
    fun selectBank() {
        val cardList = this.cardList?.cartList
        if (cardList != null)
            BankSelectorDialogFragment.new(ArrayList(cardList))
                    .show(supportFragmentManager, "bank")
    }

    /**
     * Checks run in this order: bank chosen, number non-blank, name non-blank, phone non-blank,
     * phone format. Only the first failing check shows a toast. The card number is checked only
     * for blankness, not length or digits.
     */
    fun submit() {
        if (cardModel == null) {
            toast("请选择银行")
            return
        }

        val number = ui.etNumber.text.toString()
        if (number.isBlank()) {
            toast("请输入银行卡号")
            return
        }

        val name = ui.etName.text.toString()
        if (name.isBlank()) {
            toast("请输入银行预留姓名")
            return
        }

        val phone = ui.etPhone.text.toString()
        if (phone.isBlank()) {
            toast("请输入银行卡预留手机号")
            return
        }

        // the phone number must be exactly 11 digits
        if (!phone.matches(Regex("\\d{11}"))) {
            toast("请正确输入银行卡预留手机号")
            return
        }

        // cardModel was checked at the top and is only assigned on the main thread, where this
        // runs too, so the non-null assertion holds here. The Card arguments go in the order bank
        // code, name, number, phone.
        RxBus.postSticky(CardSelectedEvent(Card(
                cardModel!!.cart_code,
                name,
                number,
                phone
        )))
        // Closes only after posting, so the event is already on the bus when the previous screen
        // resumes.
        finish()
    }

    companion object {
        /**
         * Starts the screen from globalContext rather than an Activity; Android requires
         * FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity context.
         */
        fun start() {
            globalContext.startActivity(Intent(globalContext, CardInfoEditorActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    /**
     * Holds the view references that createView assigns; reading any of them before createView has
     * run throws UninitializedPropertyAccessException.
     */
    private class MUI : AnkoComponent<CardInfoEditorActivity> {
        lateinit var etNumber: EditText
        lateinit var etName: EditText
        lateinit var tvBank: TextView
        lateinit var etPhone: EditText

        /**
         * Builds a 48dp title bar above a scrolling form of four 40dp label-and-value rows, each
         * followed by a 1dp divider, then a confirm button.
         */
        override fun createView(ui: AnkoContext<CardInfoEditorActivity>): View = ui.apply {
            verticalLayout {
                backgroundColor = Color.WHITE

                // title bar with a back button
                relativeLayout {
                    backgroundColor = Color.WHITE

                    textView("填写银行卡信息") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        // Back simply finishes, posting nothing, so a subscriber sees no
                        // CardSelectedEvent in that case.
                        onClick {
                            owner.finish()
                        }
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                    }.lparams {
                        centerVertically()
                    }
                    // elevation exists only from API 21, hence the version check; older devices
                    // get a flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams {
                    width = matchParent
                    height = 48.dp
                }

                scrollView {
                    // Disables the over-scroll glow or bounce at the ends of the form.
                    overScrollMode = View.OVER_SCROLL_NEVER

                    verticalLayout {
                        horizontalPadding = horizontalPaddingCommon

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView {
                                text = "卡类型"
                            }.lparams {
                                width = 80.dp
                                height = wrapContent
                            }

                            // A plain TextView, not editable; its hint stays until the cardModel
                            // setter writes a bank name.
                            tvBank = textView("") {
                                background = null
                                hint = "请选择银行卡"
                                textSize = 14f
                                gravity = Gravity.END
                                singleLine = true
                            }.lparams {
                                // Zero width with weight 1 gives the value view whatever width
                                // remains after the fixed 80dp label.
                                width = 0
                                height = wrapContent
                                weight = 1f
                            }

                            // The listener sits on the whole row, so a tap on either the label or
                            // the value opens the bank selector.
                            onClick {
                                owner.selectBank()
                            }
                        }.lparams {
                            width = matchParent
                            height = 40.dp
                        }

                        view {
                            backgroundColor = 0xf2.gray.opaque
                        }.lparams {
                            width = matchParent
                            height = 1.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView {
                                text = "卡　号"
                            }.lparams {
                                width = 80.dp
                                height = wrapContent
                            }

                            etNumber = editText {
                                background = null
                                hint = "请输入银行卡号"
                                textSize = 14f
                                // Numeric input type limits the keyboard, while submit only checks
                                // that the text is not blank.
                                inputType = InputType.TYPE_CLASS_NUMBER
                                gravity = Gravity.END
                                singleLine = true
                                imeOptions = EditorInfo.IME_ACTION_NEXT
                            }.lparams {
                                width = 0
                                height = wrapContent
                                weight = 1f
                            }
                        }.lparams {
                            width = matchParent
                            height = 40.dp
                        }

                        view {
                            backgroundColor = 0xf2.gray.opaque
                        }.lparams {
                            width = matchParent
                            height = 1.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView {
                                text = "持卡人"
                            }.lparams {
                                width = 80.dp
                                height = wrapContent
                            }

                            // No input type is set, so the holder name takes ordinary text.
                            etName = editText {
                                background = null
                                hint = "请输入银行预留姓名"
                                textSize = 14f
                                gravity = Gravity.END
                                singleLine = true
                                imeOptions = EditorInfo.IME_ACTION_NEXT
                            }.lparams {
                                width = 0
                                height = wrapContent
                                weight = 1f
                            }
                        }.lparams {
                            width = matchParent
                            height = 40.dp
                        }

                        view {
                            backgroundColor = 0xf2.gray.opaque
                        }.lparams {
                            width = matchParent
                            height = 1.dp
                        }

                        linearLayout {
                            gravity = Gravity.CENTER_VERTICAL
                            textView {
                                text = "手机号"
                            }.lparams {
                                width = 80.dp
                                height = wrapContent
                            }

                            // Numeric keyboard for the phone; the 11-digit rule itself is enforced
                            // only in submit.
                            etPhone = editText {
                                background = null
                                hint = "请输入银行卡预留手机号"
                                textSize = 14f
                                gravity = Gravity.END
                                inputType = InputType.TYPE_CLASS_NUMBER
                                singleLine = true
                                // The last field offers a done action instead of next, since no
                                // field follows it.
                                imeOptions = EditorInfo.IME_ACTION_DONE
                            }.lparams {
                                width = 0
                                height = wrapContent
                                weight = 1f
                            }
                        }.lparams {
                            width = matchParent
                            height = 40.dp
                        }

                        view {
                            backgroundColor = 0xf2.gray.opaque
                        }.lparams {
                            width = matchParent
                            height = 1.dp
                        }

                        // Zero-width spacer that only adds 32dp of vertical gap above the button.
                        space().lparams {
                            width = 0
                            height = 32.dp
                        }

                        // The confirm button runs submit, which validates every field and finishes
                        // the screen only when all checks pass.
                        textView("确定") {
                            textSize = 10f
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER
                            setTextColor(Color.WHITE)
                            backgroundResource = R.drawable.bg_btn_accent
                            onClick {
                                owner.submit()
                            }
                        }.lparams {
                            width = matchParent
                            height = wrapContent
                            margin = 12.dp
                        }
                    }
                }
            }
        }.view
    }
}
