/*
 * Builds one order card for a list as an Anko view: a square product image, a centered column of
 * brand, name, price, an optional alert line and an action button, then bottom spacing. Subclasses
 * fill the protected text views and supply the two click hooks, one for the whole card and one for
 * the button. The card's width is fixed to two-fifths of the screen, and the root view carries
 * this component in its tag.
 */
package cn.garbefen.mall.ui.component

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.garbefen.mall.R
import cn.garbefen.mall.conf.c66
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.singleLineTruncateAtEnd

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 订单通用条目
 */
abstract class AbsOrderItemUI<T> : AbsAnkoComponent<T> {
    /**
     * Set only inside createView, so reading these before the view is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var img: SimpleDraweeView
    lateinit var txt: LinearLayout

    /**
     * Subclasses set text, visibility and colors on these after createView has run.
     */
    protected lateinit var tvBrand: TextView
    protected lateinit var tvName: TextView
    protected lateinit var tvPrice: TextView
    protected lateinit var tvAlert: TextView
    protected lateinit var btn: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            // A tap anywhere on the card that no child handles goes to onClicked.
            setOnClickListener { onClicked() }

            // The width matches the parent and aspectRatio is 1, so the height equals the width
            // and the image is square.
            img = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                // A fade duration of 0 swaps the placeholder for the loaded image without a fade.
                hierarchy.fadeDuration = 0
                aspectRatio = 1f
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            }.lparams(width = matchParent, height = wrapContent) { topMargin = 30.dp }
            txt = verticalLayout {
                gravity = Gravity.CENTER
                tvBrand = textView {
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    textSize = 13f
                    textColor = Color.BLACK
                    verticalPadding = 4.dp
                    singleLineTruncateAtEnd()
                }.lparams(width = wrapContent, height = wrapContent)

                tvName = textView {
                    textSize = 12f
                    verticalPadding = 4.dp
                    textColor = c66
                    singleLineTruncateAtEnd()
                }.lparams(width = wrapContent, height = wrapContent)

                tvPrice = textView {
                    textSize = 15f
                    textColor = colorAccent
                    verticalPadding = 4.dp
                    singleLineTruncateAtEnd()
                }.lparams(width = wrapContent, height = wrapContent)
                space {
                }.lparams(width = 0, height = 10.dp, weight = 0f)
                tvAlert = textView {
                    textColor = c66
                    // Hidden and taking no space by default, so a subclass must make it visible to
                    // show the alert icon and text.
                    visibility = View.GONE
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_alert_mark, 0, 0, 0)
                }.lparams(width = wrapContent, height = wrapContent)
                space {
                }.lparams(width = 0, height = 10.dp, weight = 0f)
                btn = textView {
                    gravity = Gravity.CENTER
                    textSize = 12f
                    verticalPadding = 8.dp
                    horizontalPadding = 16.dp
                    backgroundResource = R.drawable.bg_btn_accent_border
                    // The button has its own listener, so its taps go to onBtnClicked and not to
                    // onClicked.
                    onClick { onBtnClicked() }
                }.lparams { width = wrapContent; height = wrapContent; gravity = Gravity.CENTER_HORIZONTAL }
            }.lparams(width = matchParent, height = wrapContent)
            space { }.lparams(height = 32.dp, width = 0, weight = 0f)
            // Integer math: on a 1080 px wide screen the card is 1080 * 2 / 5 = 432 px wide, and
            // any remainder is dropped.
            layoutParams = RecyclerView.LayoutParams(UiUtils.screenWidth() * 2 / 5, wrapContent)
        }.apply {
            // Code that has only the root view can read its tag to get back this component.
            tag = this@AbsOrderItemUI
        }
    }

    /**
     * The card-tap hook, called from the root view's click listener.
     */
    protected abstract fun onClicked()
    /**
     * The button-tap hook, called from btn's click handler.
     */
    protected abstract fun onBtnClicked()
}
