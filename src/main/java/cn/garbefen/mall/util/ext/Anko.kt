/*
 * Adds builders to Anko's layout DSL for third-party and app-specific views, plus ready-made
 * pieces of screen layout. Most ViewManager extensions pass a constructor to ankoView, so the view
 * is created from the parent's context, set up by the caller's init block and added to the current
 * DSL parent. The _LinearLayout helpers call lparams on what they add, so they must run inside an
 * Anko linear layout block. All three titleBar overloads build the same 48dp white bar with a
 * centred bold title and a back arrow that finishes the given Activity; they differ only in what
 * sits on the right.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.support.annotation.LayoutRes
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.ui.view.CheckableCardView
import cn.garbefen.mall.ui.view.CheckableLayout
import cn.garbefen.mall.ui.view.CheckableLinearLayout
import cn.garbefen.mall.ui.view.EclipseLoadingView
import cn.garbefen.mall.ui.view.ScrollEditText
import cn.garbefen.mall.ui.view.vp.NoSlidingViewPager
import cn.garbefen.mall.ui.view.wheel.WheelView
import com.edmodo.rangebar.RangeBar
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.gjiazhe.wavesidebar.WaveSideBar
import com.google.android.flexbox.FlexboxLayout
import com.jude.easyrecyclerview.EasyRecyclerView
import com.willy.ratingbar.BaseRatingBar
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * A theme argument of 0 tells ankoView not to wrap the context in a theme, so the view inherits
 * the parent's styling; the builders below use the same pattern.
 */
inline fun ViewManager.scrollEditText(init: ScrollEditText.() -> Unit) = ankoView({ ScrollEditText(it) }, 0, init)

inline fun ViewManager.baseRatingBar(init: BaseRatingBar.() -> Unit) = ankoView({ BaseRatingBar(it) }, 0, init)

inline fun ViewManager.eclipseLoadingView(init: EclipseLoadingView.() -> Unit) = ankoView({ EclipseLoadingView(it) }, 0, init)

inline fun ViewManager.wheel(init: WheelView.() -> Unit) = ankoView({ WheelView(it) }, 0, init)

inline fun ViewManager.rangeBar(init: RangeBar.() -> Unit) = ankoView({ RangeBar(it) }, 0, init)

inline fun ViewManager.waveSideBar(init: WaveSideBar.() -> Unit) = ankoView({ WaveSideBar(it) }, 0, init)

/**
 * The placeholder and fade settings are applied before init runs, so a caller's init block can
 * still override them. A fade duration of 0 shows loaded images at once, with no cross-fade.
 */
inline fun ViewManager.simpleDraweeView(init: SimpleDraweeView.() -> Unit) = ankoView({ SimpleDraweeView(it) }, 0) {
    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
    hierarchy.setFadeDuration(0)
    init()
}

inline fun ViewManager.noSlidingViewPager(init: NoSlidingViewPager.() -> Unit) = ankoView({ NoSlidingViewPager(it) }, 0, init)

inline fun ViewManager.easyRecyclerView(init: EasyRecyclerView.() -> Unit) = ankoView({ EasyRecyclerView(it) }, 0, init)

inline fun ViewManager.flexboxLayout(init: FlexboxLayout.() -> Unit) = ankoView({ FlexboxLayout(it) }, 0, init)

inline fun ViewManager.checkableLayout(init: CheckableLayout.() -> Unit) = ankoView({ CheckableLayout(it) }, 0, init)

inline fun ViewManager.checkableCardView(init: CheckableCardView.() -> Unit) = ankoView({ CheckableCardView(it) }, 0, init)

inline fun ViewManager.checkableLinearLayout(init: CheckableLinearLayout.() -> Unit) = ankoView({ CheckableLinearLayout(it) }, 0, init)

/**
 * Adds a Space sized by the arguments, all zero by default. For example, gap(weight = 1f) takes up
 * whatever space is left, and gap(height = 10.dp) in a vertical layout leaves a fixed 10dp gap.
 */
inline fun _LinearLayout.gap(width: Int = 0, height: Int = 0, weight: Float = 0f) = space().lparams(width, height, weight)

/**
 * Adds a full-width view 25dp high to fill the status bar area. It is white on API 23 and above
 * and c33 below that. The height is fixed in code, not read from the system.
 */
inline fun _LinearLayout.statusBar() = view {
    backgroundColor = if (Build.VERSION.SDK_INT >= 23) Color.WHITE else c33
}.lparams(matchParent, 25.dp)

fun _LinearLayout.titleBar(act: Activity,
                           title: String?): TextView {
    // lateinit lets tv be assigned inside the relativeLayout lambda and read after it. Anko runs
    // that lambda before relativeLayout returns, so tv is set by the time it is returned.
    lateinit var tv: TextView
    relativeLayout {
        backgroundColor = Color.WHITE
        tv = textView(title) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textSize = 18f
            textColor = c33
        }.lparams {
            centerInParent()
        }

        imageView(R.drawable.ic_arrow_back_black_24dp) {
            backgroundResource = R.drawable.bg_ripple_icon
            padding = 8.dp
            // This onClick comes from Anko's coroutine listeners, so finish runs in a coroutine on
            // the UI thread.
            onClick {
                act.finish()
            }
        }.lparams {
            centerVertically()
        }
        // View.setElevation exists only from API 21, so older devices get a bar with no shadow.
        if (Build.VERSION.SDK_INT >= 21) setElevation(1.6f.dpf)
    }.lparams(matchParent, 48.dp)
    // The title view is returned so the caller can change the text after the bar is built.
    return tv
}

/**
 * This overload adds a text button on the right. Its listener l is attached with a plain
 * setOnClickListener, unlike the back arrow's coroutine onClick.
 */
fun _LinearLayout.titleBar(act: Activity,
                           title: String,
                           btnText: String,
                           l: (View) -> Unit) {
    relativeLayout {
        backgroundColor = Color.WHITE
        textView(title) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textSize = 18f
            textColor = c33
        }.lparams {
            centerInParent()
        }

        imageView(R.drawable.ic_arrow_back_black_24dp) {
            backgroundResource = R.drawable.bg_ripple_icon
            padding = 8.dp
            onClick {
                act.finish()
            }
        }.lparams {
            centerVertically()
        }

        textView(btnText) {
            backgroundResource = R.drawable.bg_ripple_icon
            textColor = c66
            textSize = 16f

            padding = 8.dp
            setOnClickListener(l)
        }.lparams {
            centerVertically()
            alignParentRight()
        }
        if (Build.VERSION.SDK_INT >= 21) setElevation(1.6f.dpf)
    }.lparams(matchParent, 48.dp)
}

/**
 * Same bar as the text-button overload, but btnIcon is a drawable resource id shown by an image
 * button on the right.
 */
fun _LinearLayout.titleBar(act: Activity,
                           title: String,
                           btnIcon: Int,
                           l: (View) -> Unit) {
    relativeLayout {
        backgroundColor = Color.WHITE
        textView(title) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textSize = 18f
            textColor = c33
        }.lparams {
            centerInParent()
        }

        imageView(R.drawable.ic_arrow_back_black_24dp) {
            backgroundResource = R.drawable.bg_ripple_icon
            padding = 8.dp
            onClick {
                act.finish()
            }
        }.lparams {
            centerVertically()
        }

        imageView {
            backgroundResource = R.drawable.bg_ripple_icon
            padding = 8.dp
            setOnClickListener(l)
            setImageResource(btnIcon)
        }.lparams {
            alignParentRight()
            centerVertically()
        }
        if (Build.VERSION.SDK_INT >= 21) setElevation(1.6f.dpf)
    }.lparams(matchParent, 48.dp)
}

/**
 * Builds a centred column holding grey, padded text and adds it to this ViewGroup. No lparams are
 * set on the column, so it gets the parent's default layout params. The column is returned so the
 * caller can use it as an empty-state view.
 */
inline fun ViewGroup.emptyView(text: String): LinearLayout {
    return verticalLayout {
        gravity = Gravity.CENTER

        textView(text) {
            textColor = c99
            gravity = Gravity.CENTER
            padding = 8.dp
        }.lparams(matchParent, wrapContent)
    }
}

private inline fun <reified T : View> ViewGroup.addLayout(@LayoutRes id: Int, init: T.() -> Unit): T {
    // Inflating with this as the root lets the XML's layout_ attributes resolve against this
    // parent. Passing false keeps inflate from attaching the view, because ankoView adds it
    // itself. Since T is reified, the cast is checked at runtime and throws ClassCastException if
    // the layout's root view is not a T.
    return ankoView({ LayoutInflater.from(it).inflate(id, this, false) as T }, 0, init)
}
