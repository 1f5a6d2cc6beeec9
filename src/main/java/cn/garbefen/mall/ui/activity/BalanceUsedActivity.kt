/*
 * Shows a list of how the user's balance was used. onCreate builds the Anko layout from MUI, then
 * requests balance info for UIM.uid on an IO thread and assigns the result to data on the main
 * thread. The data property only forwards to MUI.data, whose setter pushes balance_list into the
 * adapter, so the views must exist before any result arrives. Errors go to onError.
 */
package cn.garbefen.mall.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.C33
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.BalanceInfo
import cn.garbefen.mall.model.BalanceUsage
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.BalanceUsageUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack

import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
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

class BalanceUsedActivity : BaseActivity() {
    private val ui = MUI()
    /**
     * Delegates to MUI, so writing here refreshes the list; the activity keeps no copy of its own.
     */
    private var data: BalanceInfo?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the request below, because MUI.data's setter uses mAdapter, which is
        // lateinit and only assigned inside createView.
        ui.setContentView(this)

        // The response is unpacked off the main thread. bindToLifecycle ends the subscription with
        // the activity's lifecycle, and takeUntil also ends it once the observable from
        // UiUtils.progress emits, so only values arriving before then reach data.
        Apis.api.balanceInfo(UIM.uid)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({ data = it }, ::onError)
    }

    /**
     * Builds a 48dp title bar above an EasyRecyclerView whose adapter renders each BalanceUsage
     * with BalanceUsageUI.
     */
    private class MUI : AnkoComponent<Activity> {
        lateinit var mAdapter: AnkoAdapter<BalanceUsage>
        lateinit var rv: EasyRecyclerView

        /**
         * A null value is stored but leaves the adapter's current rows untouched; a non-null value
         * replaces them with balance_list.
         */
        var data: BalanceInfo? = null
            set(value) {
                field = value

                if (value == null) return

                mAdapter.setData(value.balance_list)
            }


        override fun createView(ui: AnkoContext<Activity>) =
                with(ui) {
                    verticalLayout {
                        val owner = ui.owner
                        // title bar with a back button that closes the owner activity
                        relativeLayout {
                            backgroundColor = Color.WHITE
                            textView("余额使用详情") {
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                textSize = 18f
                                textColor = C33
                            }.lparams {
                                centerInParent()
                            }

                            imageView {
                                backgroundResource = R.drawable.bg_ripple_icon
                                padding = 8.dp

                                // owner is the activity passed to setContentView, so the back
                                // arrow finishes this screen.
                                onClick { owner.finish() }
                                setImageResource(R.drawable.ic_arrow_back_black_24dp)
                            }.lparams {
                                centerVertically()
                            }

                            // View elevation exists only from Lollipop on, so older devices get
                            // the bar without a shadow.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                elevation = 1.6f.dpf
                        }.lparams(matchParent, 48.dp)

                        rv = ankoView({ EasyRecyclerView(it) }, 0) {
                            setLayoutManager(LinearLayoutManager(ui.ctx))
                            // Starts with an empty list; rows appear only once data is set.
                            mAdapter = AnkoAdapter(ui.ctx, emptyList()) { BalanceUsageUI() }
                            setAdapter(mAdapter)
                        }
                    }
                }
    }

    companion object {
        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
         * is not an Activity, so the flag lets start() launch the screen through globalContext.
         */
        fun start() {
            val intent = globalContext.intentFor<BalanceUsedActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }
}
