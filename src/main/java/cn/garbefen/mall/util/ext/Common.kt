/*
 * Small extension helpers used across the app: dp conversion, toasts, Rx streams tied to a
 * progress indicator, adapter refresh, scope functions that swallow exceptions, multipart upload
 * bodies, fragment transactions, ripple backgrounds, gravity and visibility shortcuts, and
 * dialing. Several helpers use globalContext instead of a caller's context, so they work without a
 * screen but need globalContext to be set. The only shared state is the toast field, which only
 * toast(msg) reads and replaces.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.Toast

import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.ui.fragment.BaseFragment
import cn.garbefen.mall.util.Hash
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.UiUtils

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.dip
import org.jetbrains.anko.gray
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.view
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Holds the last toast shown by toast(msg) so the next call can cancel it; String.toast() does not
 * touch it.
 */
var toast: Toast? = null

/**
 * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context such as the
 * application context; params are packed into extras by Anko.
 */
inline fun <reified T : Activity> Context.startActivityNewTask(vararg params: Pair<String, Any?>) {
    val intent = AnkoInternals.createIntent(this, T::class.java, params)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

val Int.dp get() = globalContext.dip(this)

val Float.dp get() = globalContext.dip(this)

/**
 * Anko's dip returns a truncated Int, so the Float here is whole: at density 1.5, 1.dpf is 1f, not
 * 1.5f.
 */
val Int.dpf get() = globalContext.dip(this).toFloat()

val Float.dpf get() = globalContext.dip(this).toFloat()

/**
 * The source is cut off as soon as the progress source from UiUtils signals, so whatever ends the
 * progress also ends this request.
 */
fun <T> Observable<T>.withProgress(activity: BaseActivity): Observable<T> =
        this.takeUntil(UiUtils.progress(activity).toObservable<Any>())

fun <T> Single<T>.withProgress(activity: BaseActivity): Single<T> =
        this.takeUntil(UiUtils.progress(activity))

fun <T> Observable<T>.withProgress(f: BaseFragment): Observable<T> =
        this.takeUntil(UiUtils.progress(f).toObservable<Any>())

fun <T> Single<T>.withProgress(f: BaseFragment): Single<T> =
        this.takeUntil(UiUtils.progress(f))

fun <T> Observable<T>.withCancelableProgress(activity: BaseActivity): Observable<T> =
        this.takeUntil(UiUtils.progressCancelable(activity).toObservable<Any>())

fun <T> Single<T>.withCancelableProgress(activity: BaseActivity): Single<T> =
        this.takeUntil(UiUtils.progressCancelable(activity))

fun String.toast() {
    Toast.makeText(globalContext, this, Toast.LENGTH_SHORT).show()
}

/**
 * Shows msg, replacing the toast this function showed last.
 */
@JvmName("toastMsg")
fun toast(msg: String) {
    toast?.cancel()
    toast = Toast.makeText(globalContext, msg, Toast.LENGTH_SHORT).apply { show() }
}

/**
 * Closes the screen from its title bar, whose view and text are passed.
 */
fun Activity.finishAt(tv: TextView, title: String) = finish()

/**
 * A blank of the given size in a linear layout.
 */
fun _LinearLayout.space(width: Int = 0, height: Int = 0): Space =
        Space(context).also { addView(it, LinearLayout.LayoutParams(width, height)) }

/**
 * Turning off notify-on-change keeps clear and addAll from each refreshing the list, so only the
 * final notifyDataSetChanged redraws; notify-on-change stays off afterwards.
 */
fun <T> RecyclerArrayAdapter<T>.setData(o: List<T>) {
    this.setNotifyOnChange(false)
    clear()
    addAll(o)
    notifyDataSetChanged()
}

fun <T> Collection<T>?.isNotNullOrEmpty() = this != null && !this.isEmpty()

fun String.getMd5(): String {
    return Hash.md5(this)
}

fun runOnUiThread(f: Context.() -> Unit) = globalContext.runOnUiThread(f)

/**
 * Returns the receiver whether or not block ran, so it can sit in a builder-style chain.
 */
fun <T> T.applyIf(condition: Boolean, block: T.() -> Unit): T {
    if (condition)
        this.block()
    return this
}

/**
 * Catches every Throwable, Errors included, passes it to L.w and yields null, so a body that
 * itself returns null looks the same as a failure.
 */
inline fun <T, R> T.tryOrNull(body: T.() -> R): R? = try {
    body()
} catch (e: Throwable) {
    L.w(e)
    null
}

inline fun <T> T.applyOrNull(body: T.() -> Unit): T? = try {
    body()
    this
} catch (e: Throwable) {
    L.w(e)
    null
}

inline fun <T> T.alsoOrNull(body: (T) -> Unit): T? = try {
    body(this)
    this
} catch (e: Throwable) {
    L.w(e)
    null
}

/**
 * Gives null for a null or missing file; otherwise the form field is name, the upload filename is
 * the file's own name, and the content type is multipart/form-data.
 */
fun File?.toPart(name: String): MultipartBody.Part? {
    return if (this != null && this.exists()) {
        MultipartBody.Part.createFormData(name, this.name, RequestBody.create(MediaType.parse("multipart/form-data"), this))
    } else
        null
}

fun File?.toRequestBody(): RequestBody? {
    return if (this != null && this.exists()) {
        RequestBody.create(MediaType.parse("multipart/form-data"), this)
    } else
        null
}

/**
 * commit throws if the host state is already saved; transAllowingStateLoss below commits anyway,
 * at the risk of the change being lost on restore.
 */
fun FragmentManager.trans(body: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(body).commit()
}
fun FragmentManager.transAllowingStateLoss(body: FragmentTransaction.() -> Unit) {
    beginTransaction().apply(body).commitAllowingStateLoss()
}

/**
 * A color of 0 means none for bgColor and maskColor, so fully transparent black cannot be passed.
 * On Lollipop and later, makeRipple(c) gives a ripple with no background and no mask, so it
 * spreads past the view bounds.
 */
fun makeRipple(@ColorInt rippleColor: Int, @ColorInt bgColor: Int = 0, @ColorInt maskColor: Int = 0): Drawable {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return RippleDrawable(ColorStateList.valueOf(rippleColor),
                if (bgColor == 0) null else ColorDrawable(bgColor),
                if (maskColor != 0) ColorDrawable(maskColor) else null)
    } else {
        val d = StateListDrawable()
        // The pressed state is added first because the empty state set added next matches every
        // state and would otherwise always win.
        if (rippleColor != 0) d.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(rippleColor))
        if (bgColor != 0) d.addState(intArrayOf(), ColorDrawable(bgColor))
        return d
    }
}

fun TextView.center() {
    gravity = Gravity.CENTER
}
fun TextView.centerHorizontal() {
    gravity = Gravity.CENTER_HORIZONTAL
}
fun TextView.centerVertical() {
    gravity = Gravity.CENTER_VERTICAL
}
fun LinearLayout.center() {
    gravity = Gravity.CENTER
}
fun LinearLayout.centerHorizontal() {
    gravity = Gravity.CENTER_HORIZONTAL
}
fun LinearLayout.centerVertical() {
    gravity = Gravity.CENTER_VERTICAL
}
fun LinearLayout.LayoutParams.center() {
    gravity = Gravity.CENTER
}
fun LinearLayout.LayoutParams.centerHorizontal() {
    gravity = Gravity.CENTER_HORIZONTAL
}
fun LinearLayout.LayoutParams.centerVertical() {
    gravity = Gravity.CENTER_VERTICAL
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun _LinearLayout.divider(height: Int = 1.dp): View {
    return view {
        // Anko builds a light gray from 0xf2 in all three channels and opaque sets alpha to full.
        backgroundColor = 0xf2.gray.opaque
    }.lparams(width = matchParent, height = height)
}

fun TextView.bold() {
    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
}


fun TextView.setDrawableLeftResource(value: Int) {
    // The relative setter places the drawable at the start edge, which is on the right in
    // right-to-left layouts.
    setCompoundDrawablesRelativeWithIntrinsicBounds(value, 0, 0, 0)
}

val TextView.drawableLeftResource: Int
    get() {
        return 0
    }



/**
 * 拨打电话
 */
fun Context.makeDial(number: String): Boolean {
    try {
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call. The
        // number is appended without encoding.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)))
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

/**
 * GONE frees the view's layout space; visibleOrInvisible below uses INVISIBLE, which keeps the
 * space.
 */
fun View.visibleOrGone(visible: Boolean){
    if (visible){
        this.setVisibility(View.VISIBLE)
    }else{
        this.setVisibility(View.GONE)
    }
}

fun View.visibleOrInvisible(visible: Boolean){
    if (visible){
        this.setVisibility(View.VISIBLE)
    }else{
        this.setVisibility(View.INVISIBLE)
    }
}
