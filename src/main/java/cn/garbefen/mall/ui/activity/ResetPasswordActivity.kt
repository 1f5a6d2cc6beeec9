/*
 * Lets the user set a login password after a phone number and captcha have been verified, then
 * sends all three to the register-with-captcha API. The caller passes the phone and captcha as
 * intent extras through start(), and onCreate builds the screen from MUI. Both the keyboard Done
 * action and the button call submit(). submit() reads the password through MUI, runs the request
 * off the main thread and delivers the result on the main thread. On success it may log the user
 * in, then opens the ID-card upload screen in register mode and closes this one.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.RegisterWithCaptchaParams
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.jsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.titleBar
import cn.garbefen.mall.util.ext.toast
import cn.garbefen.mall.util.ext.unpack

import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.design.textInputEditText
import org.jetbrains.anko.design.textInputLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onEditorAction

class ResetPasswordActivity : BaseActivity() {
    companion object {
        /**
         * Starts from the application-wide globalContext rather than an Activity, so newTask() is
         * needed. The "phone" and "captcha" keys must match the ones submit() reads back.
         */
        fun start(phone: String, captcha: String) {
            val context = globalContext
            context.startActivity(context.intentFor<ResetPasswordActivity>("phone" to phone, "captcha" to captcha).newTask())
        }
    }

    /**
     * Created with the activity, but etPwd only exists once setContentView has run createView, so
     * reading password before onCreate fails on the lateinit field.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    private class MUI : AnkoComponent<Activity> {
        /**
         * Assigned inside createView; the password property reads and writes this field directly.
         */
        private lateinit var etPwd: EditText
        var password: String
            get() = etPwd.text.toString()
            set(value) = etPwd.setText(value)

        override fun createView(ui: AnkoContext<Activity>): View = with(ui) {
            verticalLayout {
                titleBar(owner, "设置登录密码")
                scrollView {
                    verticalLayout {
                        space().lparams(0, 52.dp, 0f)
                        textInputLayout {
                            etPwd = textInputEditText {
                                hint = "密码"
                                verticalPadding = 4.dp
                                horizontalPadding = 8.dp
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                // Submits on the soft keyboard's Done action or on a key event
                                // carrying the Enter key code. The owner cast assumes this
                                // component is only ever attached to ResetPasswordActivity.
                                onEditorAction { v, a, e ->
                                    if (a == EditorInfo.IME_ACTION_DONE || e != null && e.keyCode == KeyEvent.KEYCODE_ENTER) {
                                        (owner as ResetPasswordActivity).submit()
                                    }
                                }
                            }
                            // Lets the user reveal the masked text, since the password is typed
                            // only once with no confirmation field.
                            isPasswordVisibilityToggleEnabled = true
                        }.lparams(matchParent, wrapContent) {
                            horizontalMargin = 52.dp
                        }
                        space().lparams(0, 52.dp, 0f)
                        textView {
                            gravity = Gravity.CENTER
                            verticalPadding = 8.dp
                            textSize = 18f
                            textColor = c33
                            backgroundResource = R.drawable.bg_border_black
                            // Same owner cast as the editor action, so both triggers share one
                            // submit path.
                            onClick {
                                (owner as ResetPasswordActivity).submit()
                            }
                            text = "完成"
                        }.lparams(matchParent, wrapContent) {
                            verticalMargin = 8.dp
                            horizontalMargin = 16.dp
                        }
                    }
                }
            }
        }
    }

    fun submit() {
        val password = ui.password
        // Only an empty string is rejected; a password of spaces passes and goes to the server
        // unchanged.
        if (password.isEmpty()) {
            toast("请输入密码")
            return
        }
        // unpack runs on the io thread before results move to the main thread. The request is
        // disposed with the lifecycle, and takeUntil ends it once the progress observable from
        // UiUtils emits. The extras come back null if the activity was started without them.
        Apis.api.registerWithCaptcha(RegisterWithCaptchaParams(
                intent.getStringExtra("phone"),
                password,
                intent.getStringExtra("captcha")))
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({
                    L.e(it.jsonLog)
                    // A result that reports isRegister() false is passed to UIM.login. Either way
                    // the flow continues to ID upload.
                    if (!it.isRegister()) {
                        UIM.login(it)
                    }
                    UploadIDCardActivity.startInRegister()
                    // Finishing removes this screen, so back from the upload screen does not
                    // return to password entry.
                    finish()
                }, ::onError)
    }
}
