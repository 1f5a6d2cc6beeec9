/*
 * Runs the phone-and-captcha sign-in screen. MUI builds the form and keeps its two fields, which
 * sendCaptcha and login read. So both methods need onCreate to have set the content view first.
 * Each request runs on the io scheduler, its reply is unpacked there, and the result is handled on
 * the main thread through bps. A successful login either forwards the phone and captcha to
 * ResetPasswordActivity or stores the user. If the screen was opened by startClear, it also
 * reopens MainActivity.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.EditText

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.LoginWithCaptchaParams
import cn.garbefen.mall.model.SendCaptchaParams
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.bps
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Sign-in by SMS captcha. A phone the server does not know yet goes on to set its password.
 */
class LoginActivity : BaseActivity() {
    /**
     * Both launchers start from globalContext rather than an Activity, so they can be called from
     * places that hold no Activity.
     */
    companion object {
        fun start() {
            val context = globalContext
            // The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            context.startActivity(context.intentFor<LoginActivity>().newTask())
        }

        /**
         * After a lost session: the task is cleared, so the main screen is opened again once the
         * user has signed in.
         */
        fun startClear() {
            val context = globalContext
            // The "clear" extra is read back in login to decide whether MainActivity must be
            // started again after a successful sign-in.
            context.startActivity(context.intentFor<LoginActivity>("clear" to true).newTask()
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * The form views in MUI are lateinit, so reading them before setContentView in onCreate
     * throws.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    /**
     * Builds the layout and keeps the two input fields. It does no validation of its own.
     */
    private class MUI : AnkoComponent<LoginActivity> {
        lateinit var etPhone: EditText
        lateinit var etCaptcha: EditText

        override fun createView(ui: AnkoContext<LoginActivity>) = with(ui) {
            verticalLayout {
                titleBar(owner, "登录 / 注册")
                // The phone keyboard type only affects input. No format check is made on the text
                // anywhere here.
                etPhone = editText {
                    hint = "请输入手机号"
                    inputType = InputType.TYPE_CLASS_PHONE
                    setSingleLine()
                }.lparams(matchParent, wrapContent) {
                    horizontalMargin = 16.dp
                    verticalMargin = 8.dp
                }
                linearLayout {
                    gravity = Gravity.CENTER_VERTICAL
                    etCaptcha = editText {
                        hint = "请输入验证码"
                        inputType = InputType.TYPE_CLASS_NUMBER
                        setSingleLine()
                    }.lparams(0, wrapContent, 1f)
                    textView("获取验证码") {
                        horizontalPadding = 8.dp
                        verticalPadding = 8.dp
                        textColor = c33
                        backgroundResource = R.drawable.bg_border_black
                        // owner is the LoginActivity being built, so the tap runs its sendCaptcha.
                        onClick { owner.sendCaptcha() }
                    }
                }.lparams(matchParent, wrapContent) {
                    horizontalMargin = 16.dp
                }
                textView("登录") {
                    gravity = Gravity.CENTER
                    verticalPadding = 8.dp
                    textSize = 18f
                    textColor = c33
                    backgroundResource = R.drawable.bg_border_black
                    onClick { owner.login() }
                }.lparams(matchParent, wrapContent) {
                    verticalMargin = 24.dp
                    horizontalMargin = 16.dp
                }
            }
        }
    }

    /**
     * Only an empty phone is refused. Any other text, such as spaces, goes to the server
     * unchanged.
     */
    fun sendCaptcha() {
        val phone = ui.etPhone.text.toString()
        if (phone.isEmpty()) {
            toast("请输入手机号")
            return
        }
        // The captcha field is not read here. Each tap sends a new request, with nothing stopping
        // repeats.
        Apis.api.sendCaptcha(SendCaptchaParams(phone))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bps(this) { toast("验证码已发送") }
    }

    /**
     * Checks the phone before the captcha, so with both empty only the phone prompt is shown.
     */
    fun login() {
        val phone = ui.etPhone.text.toString()
        val captcha = ui.etCaptcha.text.toString()
        if (phone.isEmpty()) {
            toast("请输入手机号")
            return
        }
        if (captcha.isEmpty()) {
            toast("请输入验证码")
            return
        }
        // The same phone and captcha strings read above are reused in the success handler below.
        Apis.api.loginWithCaptcha(LoginWithCaptchaParams(phone, captcha))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bps(this) {
                    // A new phone registers: the password screen sends the same captcha again.
                    if (it.isRegister()) {
                        // The user is not stored on this branch. Storing is left to the password
                        // step.
                        ResetPasswordActivity.start(phone, captcha)
                    } else {
                        // Stores the returned user as the signed-in one.
                        UIM.login(it)
                        // Without the extra, getBooleanExtra gives false, so a plain start() just
                        // closes back to the previous screen.
                        if (intent.getBooleanExtra("clear", false)) MainActivity.start()
                    }
                    // Runs on both branches, so the sign-in screen never stays behind the next
                    // one.
                    finish()
                }
    }
}
