/*
 * Shows a form for creating a new delivery address or editing an existing one, in a layout built
 * in code with Anko. The "address" intent extra chooses the mode, and in edit mode it pre-fills
 * the form. MUI holds the input views and the province, city and area ids. Those ids are chosen
 * through three chained selectors, fed by areas from the local store or the API. submit checks the
 * form and closes with no request when an edit changed nothing. Otherwise it sends an add or edit
 * request, then posts RefreshAddressesEvent and finishes. createView must have run before
 * checkParams or getParam, because those read lateinit views.
 */
package cn.garbefen.mall.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.model.AddAddressParams
import cn.garbefen.mall.model.Address
import cn.garbefen.mall.model.AddressParam
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.model.EditAddressParams
import cn.garbefen.mall.model.Null
import cn.garbefen.mall.model.RefreshAddressesEvent
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.unpack
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.queryAsSingle
import cn.garbefen.mall.util.ext.saveAll

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.experimental.rx2.await
import kotlinx.coroutines.experimental.rx2.awaitFirst

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.newTask
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.sdk25.coroutines.onClick

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.gray

class AddressEditorActivity : BaseActivity() {

    /**
     * Built with the activity, but its lateinit views only exist after setContentView runs
     * createView in onCreate.
     */
    private val ui = MUI()
    /**
     * Reads the intent extra again on each access; null means the screen is creating a new
     * address.
     */
    private val oldAddress: Address? get() = intent.getParcelableExtra<Address>("address")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    private class MUI : AnkoComponent<AddressEditorActivity> {
        private lateinit var etName: EditText
        private lateinit var etPhone: EditText
        private lateinit var etPcd: TextView
        private lateinit var etAddress: EditText

        /**
         * Read when getParam is called, not when the form opens, so it reflects the current
         * UIM.uid.
         */
        private val member_id: Int? get() = UIM.uid

        private val true_name: String get() = etName.text.toString()

        private val address: String get() = etAddress.text.toString()

        private val mob_phone: String get() = etPhone.text.toString()

        /**
         * These ids are set only by a completed area pick or by the pre-fill from the old address;
         * only area_id is checked before submitting.
         */
        private var area_id: Int? = null // 区ID
        private var city_id: Int? = null // 市ID
        private var province_id: Int? = null // 省ID

        /**
         * Checks run in a fixed order, and only the first failure shows a toast. The text getters
         * never return null, so the checks really test for empty input, and a value of only spaces
         * passes.
         */
        fun checkParams(): Boolean {
            if (true_name.isNullOrEmpty()) {
                toast("请填写收件人姓名")
                return false
            }
            if (mob_phone.isNullOrEmpty()) {
                toast("请填写收件人手机号")
                return false
            }
            if (address.isNullOrEmpty()) {
                toast("请填写收件地址")
                return false
            }
            if (area_id == null) {
                toast("请选择地区")
                return false
            }
            return true
        }

        /**
         * Arguments are positional, so their order must match the AddressParam constructor.
         */
        fun getParam(): AddressParam {
            return AddressParam(
                    member_id,
                    true_name,
                    area_id,
                    city_id,
                    province_id,
                    address,
                    mob_phone
            )
        }

        @SuppressLint("SetTextI18n")
        override fun createView(ui: AnkoContext<AddressEditorActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                val owner = ui.owner
                // The title depends only on whether an address came in the intent.
                val title = if (ui.owner.oldAddress != null) "编辑地址" else "新建地址"
                relativeLayout {
                    backgroundColor = Color.WHITE
                    textView(title) {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }
                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        padding = 8.dp
                        onClick { owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // Elevation exists only from Lollipop (API 21) on, so older devices get a flat
                    // bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        elevation = 1.6f.dpf
                    }
                }.lparams(width = matchParent, height = 48.dp)
                scrollView {
                    isFocusable = true  // 使其默认获取焦点
                    isFocusableInTouchMode = true
                    isFillViewport = true
                    verticalLayout {
                        etName = item("收件人")
                        etPhone = item("手机号")
                        linearLayout {
                            horizontalPadding = 12.dp
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER_VERTICAL

                            textView("所在地区")
                            etPcd = textView {
                                textColor = c99
                                background = null
                                textSize = 14f
                                text = "请选择"
                                gravity = Gravity.END
                            }.lparams(width = 0, height = wrapContent, weight = 1f)
                            imageView(R.mipmap.me_icon_confirm)

                        }.onClick {
                            // Loads the top-level areas (area_deep 1) from the local store first.
                            // If that is empty, it fetches from the API and saves the result.
                            // A failed load shows its error (a cancelled one shows none) and opens no picker.
                            val areas = try {
                                Single.just(Area())
                                    .subscribeOn(Schedulers.io())
                                    .flatMap {
                                        it.queryAsSingle {
                                            it.equalTo("area_deep", 1)
                                        }
                                    }.flatMap {
                                        if (it.isEmpty()) {
                                            Apis.api.getAreas().map { unpack(it) }
                                                    .doOnNext { it.saveAll() }
                                                    .first(emptyList())
                                        } else {
                                            Single.just(it)
                                        }
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .takeUntil(UiUtils.progress(ui.owner))
                                    .await().let {
                                        if (it.isEmpty()) {
                                            Apis.api.getAreas()
                                                    .subscribeOn(Schedulers.io())
                                                    .map { unpack(it) }
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .takeUntil(UiUtils.progress(ui.owner).toObservable<Null>())
                                                    .awaitFirst()
                                        } else {
                                            it
                                        }
                                    }
                            } catch (e: Exception) {
                                onError(e)
                                return@onClick
                            }


                            // Gives the index of the area whose id is 1, or -1 if there is none;
                            // it is passed to the first selector as the initial choice.
                            val current = areas.indexOfFirst { it.area_id == 1 } // 省.

                            // The selector result is awaited as the chosen index, and null means
                            // the picker was dismissed.
                            val provinceId = UiUtils.selector(ui.owner, areas, current).await()
                            // Returning here leaves the earlier ids and label untouched, so a
                            // cancelled pick never clears a valid selection.
                            if (provinceId == null) return@onClick

                            val province = areas[provinceId]


                            // A province with no child list is offered as its own only child, so
                            // the picker always runs three levels. For example, a province with
                            // area null makes the province, city and area the same node.
                            val children = province.area ?: listOf(province)
                            val city = UiUtils.selector(ui.owner, children).await()
                            if (city == null) return@onClick

                            // The second-level pick is stored in city_id below, despite the
                            // variable name.
                            val district = children[city]


                            // The same fallback applies one level down: a node with no children
                            // becomes its own final choice.
                            val endNodes = district.area ?: listOf(district)

                            val cityId = UiUtils.selector(ui.owner, endNodes).await()
                            if (cityId == null) return@onClick

                            val street = endNodes[cityId]


                            // All three ids are written together only after every selector
                            // returned a value.
                            province_id = province.area_id
                            city_id = district.area_id
                            area_id = street.area_id
                            etPcd.textColor = c33
                            // The label joins the three names with no separator; in the
                            // single-node fallback the same name repeats.
                            etPcd.text = "${province.area_name}${district.area_name}${street.area_name}"
                        }
                        view {
                            backgroundColor = 242.gray.opaque
                        }.lparams(width = matchParent, height = 1.dp)

                        etAddress = item("详细地址", next = false)
                        // The fixed 40dp space keeps a minimum gap before the button. The weighted
                        // space after it takes any leftover height (isFillViewport), which pushes
                        // the button to the bottom on tall screens.
                        space().lparams(width = 0, height = 40.dp, weight = 0f)
                        space().lparams(width = 0, height = 0, weight = 1f)
                        textView("确定") {
                            verticalPadding = 12.dp
                            gravity = Gravity.CENTER
                            textColor = Color.WHITE
                            setBackgroundResource(R.drawable.bg_btn_accent)
                        }.lparams(width = matchParent, height = wrapContent) {
                            margin = 12.dp
                        }.onClick { ui.owner.submit() }
                    }
                }.lparams(width = matchParent, height = matchParent)
                // Runs after the views exist. Copying the stored ids lets an unchanged edit pass
                // checkParams and compare as equal in submit.
                ui.owner.oldAddress?.let {
                    etName.setText(it.true_name)
                    etPhone.setText(it.mob_phone)
                    etPcd.textColor = c33
                    etPcd.text = it.area_info
                    etAddress.setText(it.address)

                    // Without these, an edit that leaves the area alone would fail the "请选择地区"
                    // check.
                    area_id = it.area_id
                    city_id = it.city_id
                    province_id = it.province_id
                }
            }
        }

        /**
         * Adds a labelled single-line input row to the receiving layout, then a 1dp divider, and
         * returns the input. next sets the keyboard action to Next, or Done for the last field.
         */
        private fun _LinearLayout.item(label: String, _hint: String = "请输入", next: Boolean = true): EditText {
            lateinit var et: EditText
            linearLayout {
                horizontalPadding = 12.dp
                verticalPadding = 12.dp
                gravity = Gravity.CENTER_VERTICAL

                textView(label)
                et = editText {
                    background = null
                    hint = _hint
                    textSize = 14f
                    gravity = Gravity.END
                    setSingleLine()
                    imeOptions = if (next) EditorInfo.IME_ACTION_NEXT else EditorInfo.IME_ACTION_DONE
                }.lparams(width = 0, height = wrapContent, weight = 1f)
            }

            view {
                backgroundColor = 242.gray.opaque
            }.lparams(width = matchParent, height = 1.dp)
            return et
        }
    }

    /**
     * Called from the confirm button. Nothing is sent if any required field is empty.
     */
    fun submit() {
        if (!ui.checkParams()) return

        // The local copy reads the extra once and lets the null checks below smart-cast.
        val oldAddress = oldAddress

        // 编辑状态.
        if (oldAddress != null && oldAddress.let { oldAddress ->
                    val newAddress = ui.getParam()
                    // member_id is not compared, so only the user-visible fields decide whether
                    // anything changed.
                    oldAddress.address == newAddress.address &&
                            oldAddress.area_id == newAddress.area_id &&
                            oldAddress.province_id == newAddress.province_id &&
                            oldAddress.city_id == newAddress.city_id &&
                            oldAddress.mob_phone == newAddress.mob_phone &&
                            oldAddress.true_name == newAddress.true_name
                }) {
            // An edit with no changes closes the screen without a request or a refresh event.
            finish()
            return
        }



        // Editing sends the stored address_id with the new fields; adding sends the current
        // UIM.uid instead.
        val task = if (oldAddress != null) {
            Apis.api.editAddress(EditAddressParams(oldAddress.address_id, ui.getParam()))
        } else {
            Apis.api.addAddress(AddAddressParams(UIM.uid, ui.getParam()))
        }
        // The request and unpack run off the main thread, and the result is delivered on the main
        // thread. The subscription is bound to the activity lifecycle and also ends when the
        // progress source emits.
        task.subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(act)
                .takeUntil(UiUtils.progress(act).toObservable<Null>())
                .subscribe({
                    // Listeners for RefreshAddressesEvent are told to reload before the screen
                    // closes. On an error onError handles it and the activity stays open with its
                    // input intact.
                    RxBus.post(RefreshAddressesEvent())
                    finish()
                }, ::onError)
    }

    companion object {
        /**
         * @param address 非null=编辑该条地址 null=新增地址
         */
        fun start(address: Address? = null) {
            // Starting from the application context rather than an Activity requires the new-task
            // flag.
            val context = globalContext
            // A null address is still put into the intent, so oldAddress reads null and the screen
            // opens in create mode.
            context.startActivity(context.intentFor<AddressEditorActivity>("address" to address).newTask())
        }
    }
}
