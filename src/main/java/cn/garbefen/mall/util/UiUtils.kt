/*
 * Provides UI helpers for the app: screen size, loading dialogs, confirm/alert/prompt/selector
 * dialogs, opening the app store page, and price and phone formatting. Each dialog helper wraps a
 * dialog in an Rx type that is subscribed on the main thread. Disposing the subscription closes
 * the dialog. The user's choice is emitted through the emitter.
 */
package cn.garbefen.mall.util

import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentManager
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.ui.fragment.BaseFragment
import cn.garbefen.mall.ui.view.LoadingDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DecimalFormat
import org.jetbrains.anko.browse

object UiUtils {
    /**
     * The lazy values keep the size read on first access, while screenWidth() and screenHeight()
     * below read the current metrics on every call.
     */
    val screenWidth by lazy { globalContext.resources.displayMetrics.widthPixels }
    val screenHeight by lazy { globalContext.resources.displayMetrics.heightPixels }
    /**
     * Allows at most two decimals and drops trailing zeros, so 12.50 formats as "12.5".
     */
    private val df by lazy { DecimalFormat("#.##") }

    fun screenWidth() = globalContext.resources.displayMetrics.widthPixels
    fun screenHeight() = globalContext.resources.displayMetrics.heightPixels

    /* ---------- Progress Dialogs ---------- */

    private fun progress(fm: FragmentManager): Completable {
        // Never completes on its own; the caller disposes the subscription to dismiss the dialog.
        // If state is already saved, no dialog is shown and nothing is emitted, and any exception
        // while showing is dropped.
        return Completable.create { e ->
            if (fm.isStateSaved) return@create
            try {
                val dialog = LoadingDialog()
                dialog.show(fm, "loading")
                e.setCancellable { dialog.dismissAllowingStateLoss() }
            } catch (e: Exception) {
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    fun progress(act: BaseActivity) = progress(act.supportFragmentManager)

    /**
     * A fragment's dialog goes to its child fragment manager, so it is tied to that fragment
     * rather than to the activity.
     */
    fun progress(act: BaseFragment) = progress(act.childFragmentManager)

    private fun progressCancelable(fm: FragmentManager): Completable {
        return Completable.create { e ->
            if (fm.isStateSaved) return@create
            // When the user cancels the dialog it completes the Completable, so subscribers can
            // react to the cancel.
            val dialog = LoadingDialog(true) { e.onComplete() }
            dialog.show(fm, "loading")
            e.setCancellable { dialog.dismissAllowingStateLoss() }
        }.subscribeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
    }

    fun progressCancelable(act: BaseActivity) =
            progressCancelable(act.supportFragmentManager)
                    .onErrorComplete()

    /* ---------- Dialogs ---------- */

    fun confirm(act: BaseActivity, message: String, title: String? = null, negativeText: String = "取消", positiveText: String = "确定") =
            Single.create<Boolean> { e ->
                val builder = MaterialDialog.Builder(act)
                        .content(message)
                if (title != null) builder.title(title)
                // RxJava keeps only the first onSuccess, so a positive click yields true even
                // though the dismiss listener fires afterwards with false.
                val d = builder
                        .negativeColor(c33)
                        .negativeText(negativeText)
                        .positiveText(positiveText)
                        .onPositive { dialog, which -> e.onSuccess(true) }
                        .onNegative { dialog, which -> e.onSuccess(false) }
                        .dismissListener { e.onSuccess(false) }
                        .show()
                // The emitter is already disposed when this runs, so the dismiss listener's
                // onSuccess(false) is ignored.
                e.setCancellable { d.dismiss() }
            }.subscribeOn(AndroidSchedulers.mainThread())

    fun alert(act: BaseActivity, message: String, title: String? = null) =
            Completable.create { e ->
                val builder = MaterialDialog.Builder(act).content(message)
                if (title != null) builder.title(title)
                // Completes however the dialog is closed, and bindToLifecycle ends the
                // subscription along with the activity.
                val d = builder.dismissListener { e.onComplete() }
                        .show()
                e.setCancellable { d.dismiss() }
            }.subscribeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(act)
                    .onErrorComplete()

    /**
     * Emits the entered text. Tapping the negative button or dismissing the dialog completes with
     * no value.
     */
    fun prompt(act: BaseActivity, hint: String, title: String? = null) =
            Maybe.create<String> { e ->
                val builder = MaterialDialog.Builder(act)
                        .input(hint, hint, false) { dialog, input -> e.onSuccess(input.toString()) }
                        .negativeColor(c33)
                        .negativeText("取消")
                        .onNegative { dialog, which -> e.onComplete() }
                        .dismissListener { e.onComplete() }
                if (title != null) builder.title(title)
                val d = builder.show()
                e.setCancellable { d.cancel() }
            }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Emits the index of the chosen item. The default selected of -1 preselects nothing.
     */
    fun selector(act: BaseActivity, objects: List<*>, selected: Int = -1, title: String? = null) =
            Maybe.create<Int> { e ->
                val builder = MaterialDialog.Builder(act)
                        .items(objects)
                        .itemsCallbackSingleChoice(selected) { dialog, view, which, text ->
                            e.onSuccess(which)
                            true
                        }
                        .dismissListener { e.onComplete() }
                if (title != null) builder.title(title)
                val d = builder
                        .show()

                e.setCancellable { d.cancel() }
            }.subscribeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(act)

    /* ---------- Market ---------- */

    fun openApplicationMarket() {
        try {
            var str = "market://details?id="
            str += globalContext.packageName
            // NEW_TASK is needed because the intent starts from the application context, not an
            // activity.
            globalContext.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(str)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (localException: Exception) {
            // If no app handles the market URI, the same package is opened as a web page in the
            // browser instead.
            localException.printStackTrace()
            var str = "http://a.app.qq.com/o/simple.jsp?pkgname="
            str += globalContext.packageName
            globalContext.browse(str, true)
        }
    }

    /* ---------- Formatter ---------- */

    fun formatPrice(amount: Int) = "￥ ${df.format(amount / 100.0)}"

    /**
     * Keeps the first three characters and masks the next four, so "13812345678" becomes
     * "138****5678". Input shorter than seven characters after trimming is returned unchanged, and
     * null returns null.
     */
    fun formatPhone(phone: String?) = phone?.trim()?.replace("""(.{3}).{4}(.*)""".toRegex(), "$1****$2")
}
