/*
 * Shows the withdrawal request screen, made of a white title bar with a back arrow. onCreate
 * builds the layout from MUI first, then requests balance info for UIM.uid on an IO thread and
 * observes it on the main thread. The subscription ends with the activity lifecycle or when the
 * UiUtils.progress observable emits, and errors go to onError. start() opens the screen through
 * globalContext.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.C33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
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
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

class BalanceWithdrawActivity : BaseActivity() {
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds the views before the request starts, so the title bar is already shown while the
        // request runs.
        ui.setContentView(this)

        // If unpack throws, map turns the exception into an error, which observeOn delivers to
        // onError on the main thread.
        Apis.api.balanceInfo(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({ }, ::onError)
    }

    /**
     * Builds only a vertical layout holding a 48dp white RelativeLayout with the centred bold
     * title and a back arrow.
     */
    private class MUI : AnkoComponent<Activity> {

        override fun createView(ui: AnkoContext<Activity>) =
                with(ui) {
                    verticalLayout {
                        val owner = ui.owner
                        // title bar with a back button that closes the owner activity
                        relativeLayout {
                            backgroundColor = Color.WHITE
                            textView("申请提现") {
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textSize = 18f
                                textColor = C33
                            }.lparams {
                                centerInParent()
                            }

                            imageView {
                                backgroundResource = R.drawable.bg_ripple_icon
                                padding = 8.dp

                                // owner is this activity, so tapping the arrow finishes the
                                // screen.
                                onClick { owner.finish() }
                                setImageResource(R.drawable.ic_arrow_back_black_24dp)
                            }.lparams {
                                centerVertically()
                            }

                            // Elevation is only set on Lollipop and later, where the View property
                            // exists.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                elevation = 1.6f.dpf
                        }.lparams(matchParent, 48.dp)
                    }
                }
    }

    companion object {
        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK whenever the starting context is not an
         * Activity, so start() can be called from anywhere through globalContext.
         */
        fun start() {
            val intent = globalContext.intentFor<BalanceWithdrawActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }
}
