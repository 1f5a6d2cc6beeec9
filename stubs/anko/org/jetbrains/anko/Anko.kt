// Stand-in for Anko (org.jetbrains.anko): the view DSL, layout containers and helpers the app calls,
// written from the app's call sites.
@file:Suppress("ClassName", "UNCHECKED_CAST", "unused")

package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.*
import android.net.Uri
import android.os.*
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.*
import android.webkit.WebView
import android.widget.*
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.internals.AnkoInternals
import java.io.Serializable

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Builds views for [owner]; the first view added is the root [view]. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) = throw UnsupportedOperationException()
    override fun removeView(view: View) = throw UnsupportedOperationException()

    companion object {
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            RootContext(ctx, owner, setContentView)

        /** Adds the views straight into [owner], which is also the [view]. */
        fun <T : ViewGroup> createDelegate(owner: T): AnkoContext<T> = DelegateContext(owner)
    }
}

private class RootContext<T>(override val ctx: Context, override val owner: T, val setContentView: Boolean) : AnkoContext<T> {
    private var root: View? = null
    override val view get() = root ?: throw IllegalStateException("View was not set")
    override fun addView(view: View, params: ViewGroup.LayoutParams?) {
        check(root == null) { "View is already set: $root" }
        root = view
        if (params != null) view.layoutParams = params
        if (setContentView) (owner as Activity).setContentView(view)
    }
}

private class DelegateContext<T : ViewGroup>(override val owner: T) : AnkoContext<T> {
    override val ctx: Context = owner.context
    override val view: View = owner
    override fun addView(view: View, params: ViewGroup.LayoutParams?) =
        if (params == null) owner.addView(view) else owner.addView(view, params)
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
    createView(AnkoContext.create(activity, activity, true))

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

// Containers: `lparams` gives a child the LayoutParams of the container it sits in.
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, weight: Float = 0f,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = LinearLayout.LayoutParams(width, height, weight).apply(init) }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: RelativeLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = RelativeLayout.LayoutParams(width, height).apply(init) }
}

open class _FrameLayout(ctx: Context) : FrameLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = FrameLayout.LayoutParams(width, height).apply(init) }
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T =
        apply { layoutParams = FrameLayout.LayoutParams(width, height).apply(init) }
}

// View DSL: each function creates its view, runs init on it and adds it to the receiver.
inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    ankoView(::_LinearLayout, 0) { orientation = LinearLayout.VERTICAL; init() }

/** Builds the layout as the activity's content view. */
inline fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
    AnkoContext.create(this, this, true).verticalLayout(init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = ankoView(::_LinearLayout, 0, init)
inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = ankoView(::_RelativeLayout, 0, init)
inline fun ViewManager.frameLayout(init: _FrameLayout.() -> Unit): FrameLayout = ankoView(::_FrameLayout, 0, init)
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView = ankoView(::_ScrollView, 0, init)

/**
 * Anko's textView runs init first and then sets the text argument, so textView("a") { text = "b" }
 * shows a there. Here init runs last and wins, so it shows b.
 */
inline fun ViewManager.textView(text: CharSequence? = null, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, 0) { setText(text); init() }

inline fun ViewManager.imageView(imageResource: Int = 0, init: ImageView.() -> Unit = {}): ImageView =
    ankoView(::ImageView, 0) { if (imageResource != 0) setImageResource(imageResource); init() }

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText = ankoView(::EditText, 0, init)
inline fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox = ankoView(::CheckBox, 0, init)
inline fun ViewManager.space(init: Space.() -> Unit = {}): Space = ankoView(::Space, 0, init)
inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(::View, 0, init)
inline fun ViewManager.webView(init: WebView.() -> Unit): WebView = ankoView(::WebView, 0, init)

/** Inflates [layoutId] (with the receiver's layout params when it is a ViewGroup) as T. */
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit): T =
    ankoView({ LayoutInflater.from(it).inflate(layoutId, this as? ViewGroup, false) as T }, 0, init)

// Properties: setters only.
var View.backgroundColor: Int
    get() = AnkoInternals.noGetter()
    set(v) = setBackgroundColor(v)
var View.backgroundResource: Int
    get() = AnkoInternals.noGetter()
    set(v) = setBackgroundResource(v)
var TextView.textColor: Int
    get() = AnkoInternals.noGetter()
    set(v) = setTextColor(v)
var TextView.singleLine: Boolean
    get() = AnkoInternals.noGetter()
    set(v) = setSingleLine(v)
var ImageView.imageResource: Int
    get() = AnkoInternals.noGetter()
    set(v) = setImageResource(v)

var View.padding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(v, v, v, v)
var View.horizontalPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(v, paddingTop, v, paddingBottom)
var View.verticalPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, v)
/**
 * Anko's leftPadding, rightPadding, topPadding and bottomPadding read back paddingLeft and the
 * like. In this stub, reading any of the four throws UnsupportedOperationException.
 */
var View.leftPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(v, paddingTop, paddingRight, paddingBottom)
var View.rightPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)
var View.topPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(paddingLeft, v, paddingRight, paddingBottom)
var View.bottomPadding: Int
    get() = AnkoInternals.noGetter()
    set(v) = setPadding(paddingLeft, paddingTop, paddingRight, v)

var ViewGroup.MarginLayoutParams.margin: Int
    get() = AnkoInternals.noGetter()
    set(v) = setMargins(v, v, v, v)
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = AnkoInternals.noGetter()
    set(v) { leftMargin = v; rightMargin = v }
var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = AnkoInternals.noGetter()
    set(v) { topMargin = v; bottomMargin = v }

// RelativeLayout rules
fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)
fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)
fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentBottom() = addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

/** Places the view right of [view], giving [view] an id if it has none. */
fun RelativeLayout.LayoutParams.rightOf(view: View) {
    // Anko's rightOf throws when view has no id. This stub instead gives view a freshly generated
    // id, so the rule always has an id to point at.
    if (view.id == View.NO_ID) view.id = View.generateViewId()
    addRule(RelativeLayout.RIGHT_OF, view.id)
}

// Colours: gray repeats the byte in R, G and B; opaque sets alpha to 0xff.
val Int.gray: Int get() = this or (this shl 8) or (this shl 16)
val Int.opaque: Int get() = this or 0xff000000.toInt()
/**
 * Anko's withAlpha requires alpha in 0..255. This stub does no check, so for 256 the shifted bit
 * falls off the Int and the alpha becomes 0.
 */
fun Int.withAlpha(alpha: Int): Int = (this and 0xffffff) or (alpha shl 24)

// Dimensions: whole pixels.
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

// Intents and bundles
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)
inline fun <reified T : Any> AnkoContext<*>.intentFor(vararg params: Pair<String, Any?>): Intent = ctx.intentFor<T>(*params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))
inline fun <reified T : Activity> AnkoContext<*>.startActivity(vararg params: Pair<String, Any?>) = ctx.startActivity<T>(*params)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** Opens [url] in a browser; false when no app can show it. */
fun Context.browse(url: String, newTask: Boolean = false): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { if (newTask) newTask() })
    true
} catch (e: ActivityNotFoundException) {
    false
}

/** Lists of Parcelables and arrays of strings keep their types, so their typed getters read them back. */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    // Unlike Anko's bundleOf, a CharSequence that is neither a String nor Serializable throws here
    // instead of going in by putCharSequence. A List whose items are all Parcelable, an empty one
    // included, becomes a Parcelable ArrayList instead of a Serializable. Unsupported types throw
    // IllegalArgumentException instead of Anko's AnkoException.
    for ((k, v) in params) when (v) {
        null -> putString(k, null)
        is Int -> putInt(k, v)
        is Long -> putLong(k, v)
        is Boolean -> putBoolean(k, v)
        is String -> putString(k, v)
        is Parcelable -> putParcelable(k, v)
        is Array<*> -> if (v.isArrayOf<String>()) putStringArray(k, v as Array<String>) else putSerializable(k, v)
        is List<*> -> if (v.all { it is Parcelable }) putParcelableArrayList(k, ArrayList(v as List<Parcelable>)) else putSerializable(k, ArrayList(v))
        is Serializable -> putSerializable(k, v)
        else -> throw IllegalArgumentException("Value of $k is of unsupported type ${v.javaClass}")
    }
}

// Messages and threads
fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { show() }

class AlertBuilder<out D : DialogInterface>(ctx: Context) {
    val builder = AlertDialog.Builder(ctx)
    fun show(): D = builder.show() as D
}

fun AlertBuilder<*>.yesButton(handler: (DialogInterface) -> Unit) {
    builder.setPositiveButton(android.R.string.ok) { d, _ -> handler(d) }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: AlertBuilder<DialogInterface>.() -> Unit = {}) =
    AlertBuilder<AlertDialog>(this).apply {
        builder.setMessage(message)
        if (title != null) builder.setTitle(title)
        init()
    }
fun AnkoContext<*>.alert(message: CharSequence, title: CharSequence? = null, init: AlertBuilder<DialogInterface>.() -> Unit = {}) =
    ctx.alert(message, title, init)

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

// Text and views
fun SpannableStringBuilder.append(text: CharSequence, vararg spans: Any): SpannableStringBuilder {
    val start = length
    append(text)
    for (span in spans) setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun View.applyRecursively(f: (View) -> Unit): View {
    f(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).applyRecursively(f)
    return this
}
