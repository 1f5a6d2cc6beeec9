/*
 * Holds extension helpers for building Android views with Anko and for loading images into Fresco
 * drawee views. Each image setter builds a new drawee controller that reuses the view's current
 * one, and only URL loads can carry a decode size and auto-rotation. Those URL paths go through
 * setImageUrlWithResizing, directly or via setImageUrlWith. commonScrollableLayout builds a
 * fixed-height title bar with a back button above a scroll view whose content the caller fills.
 */
package cn.garbefen.mall.util.ext

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.ui.fragment.BaseFragment

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File

import kotlin.DeprecationLevel

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The delegate context makes parent the owner, so the view that createView returns is added into
 * parent as well as returned.
 */
private fun <T: ViewGroup> AnkoComponent<in T>.attach(parent: T): View  =  createView(
        AnkoContext.createDelegate(parent)
)

/**
 * The context falls back from the fragment's activity to its context and then to the app-wide
 * globalContext, so a view can still be built while the fragment is detached.
 */
private fun <T: BaseFragment> AnkoComponent<in T>.attach(parent: T): View = createView(
        AnkoContext.create(parent.act ?: parent.context ?: globalContext, parent)
)

/**
 * A plain AnkoContext over the parent's context and owner; unlike the delegate variant, it returns
 * the view without adding it to parent.
 */
private fun <T: ViewGroup> AnkoComponent<in T>.createFromParent(parent: T): View = createView(
        AnkoContext.create(parent.context, parent)
)

/**
 * Keeps the text on one line and puts an ellipsis at the end when it overflows.
 */
fun TextView.singleLineTruncateAtEnd() {
    singleLine = true
    ellipsize = TextUtils.TruncateAt.END
}

//region Fresco需要的扩展函数
fun SimpleDraweeView.setImageUrlWithResizing(imgUrl: String?, resizing: ResizeOptions?) {
    // A null URL still gets a controller with a null URI, which clears the displayed image while
    // reusing the old controller.
    if (null == imgUrl) {
        this.controller = Fresco.newDraweeControllerBuilder().setOldController(this.controller).setUri(imgUrl as String?).setAutoPlayAnimations(true).build()
    } else {

        // A null resizing decodes at full size; autoRotate turns the image according to its
        // orientation metadata.
        val request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imgUrl))
                .setResizeOptions(resizing)
                .setRotationOptions(RotationOptions.autoRotate())
                .build()

        this.controller = Fresco.newDraweeControllerBuilder().setOldController(this.controller).setImageRequest(request).setAutoPlayAnimations(true).build()
    }
}

/**
 * Height defaults to width, so setImageUrlWith(url, 300) decodes at 300x300.
 */
fun SimpleDraweeView.setImageUrlWith(imgUrl: String?, width: Int, height: Int = width) {
    setImageUrlWithResizing(imgUrl, ResizeOptions.forDimensions(width, height))
}

/**
 * Write-only property: any read fails at compile time through the ERROR-level deprecation.
 */
var SimpleDraweeView.imageUrl: String?
    @Deprecated(level = DeprecationLevel.ERROR, message = "Property does not have a getter") get() = AnkoInternals.noGetter()
    set(url) {
        val lp = layoutParams
        // Resizing happens only when the layout width is a fixed positive size; MATCH_PARENT and
        // WRAP_CONTENT are negative constants and fall through to the plain URI load.
        if (lp != null && lp.width > 0 && url != null) {
            val w = lp.width
            // A height that is not a fixed positive size falls back to the width divided by
            // aspectRatio (width / height), e.g. 200 / 2 = 100.
            val h = if (lp.height > 0) lp.height else (w / aspectRatio).toInt()
            setImageUrlWith(url, w, h)
        } else {
            this.controller = Fresco.newDraweeControllerBuilder().setOldController(this.controller).setUri(url).setAutoPlayAnimations(true).build()
        }
    }

/**
 * Turns a resource id into a resource URI so Fresco loads it the same way as a URL, without
 * resizing.
 */
var SimpleDraweeView.imageRes: Int
    @Deprecated(level = DeprecationLevel.ERROR, message = "Property does not have a getter") get() = AnkoInternals.noGetter()
    set(resId) {
        this.controller = Fresco.newDraweeControllerBuilder().setOldController(this.controller).setUri(UriUtil.getUriForResourceId(resId)).setAutoPlayAnimations(true).build()
    }

/**
 * Loads a local file through its file URI, also without resizing.
 */
var SimpleDraweeView.imageFile: File
    @Deprecated(level = DeprecationLevel.ERROR, message = "Property does not have a getter") get() = AnkoInternals.noGetter()
    set(file) {
        this.controller = Fresco.newDraweeControllerBuilder().setOldController(this.controller).setUri(UriUtil.getUriForFile(file)).setAutoPlayAnimations(true).build()
    }
//endregion

/**
 * 通用的可滚动布局
 *
 * @param init Layout init scope
 * @param act 执行者，backPress的时候用到的
 * @param title 标题
 */
inline fun ViewManager.commonScrollableLayout(act: Activity, title: String, init: _LinearLayout.() -> Unit): LinearLayout = verticalLayout {
    // The column stacks a 48dp title bar above a scroll view that takes the remaining space.
    backgroundColor = Color.WHITE
    lateinit var tv: TextView

    relativeLayout {
        backgroundColor = Color.WHITE
        tv = textView(title) {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textSize = 18f
            textColor = c33
        }.lparams {
            // The title is centered in the whole bar, independent of the back icon on the left.
            centerInParent()
        }

        //返回图标
        imageView {
            backgroundResource = R.drawable.bg_ripple_icon
            padding = 8.dp
            // Back navigation goes to the act passed in, not to whatever context the view was
            // built from.
            onClick { act.onBackPressed() }
            setImageResource(R.drawable.ic_arrow_back_black_24dp)
        }.lparams {
            centerVertically()
        }

        //设置阴影
        if (Build.VERSION.SDK_INT >= 21) {
            elevation = 1.6f.dpf
        }
    }.lparams(matchParent, 48.dp)

    scrollView {
        // Filling the viewport lets short content stretch to the scroll view's full height;
        // over-scroll effects are turned off.
        isFillViewport = true
        overScrollMode = View.OVER_SCROLL_NEVER
        // The caller's init runs inside a full-width column whose height follows its content, so
        // the scroll view can scroll it.
        verticalLayout(init).lparams(matchParent, wrapContent)
    }.lparams(matchParent, matchParent)
}
