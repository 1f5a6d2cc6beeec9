/*
 * Shows a screen of goods from a paged search, under a header made of one advert and a centred
 * title row. onRefresh fetches adverts for the "app_free_rent" position and gives the first to the
 * header. query returns the paged goods request for a given page and limit, keyed by the current
 * user id. The header keeps its advert inside the wrapped advert item, so data set before or after
 * its view is built lands in the same place. start opens the screen as a new task from the
 * app-wide context.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.AdvCommon
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.HomeAdvParams
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.BaseAdvItemUI
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.getDp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class FreeActivity : AbsRefreshingActivity<GoodsCommon>() {

    override val pageTitle: String?
        get() = "体验专区"

    override val mAdapter = AnkoAdapter<GoodsCommon>(this, emptyList()) { GoodsCommonItemUI() }

    override val headerUI: AbsAnkoComponent<AdvCommon> = MHeaderUI()

    override fun onRefresh() {
        // The request runs on the IO scheduler, and the result is delivered on the main thread so
        // the header can be updated. bindToLifecycle disposes the subscription with this
        // activity's lifecycle, and any failure goes to onError.
        Apis.api.advCommon(HomeAdvParams("app_free_rent"))
            .subscribeOn(Schedulers.io())
            .unpack()
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            // A null or empty advert list clears the header.
            .subscribe({ it ->
                headerUI.data = it.advs.app_free_rent?.firstOrNull()
            }, ::onError)
    }

    override fun query(page: Int, limit: Int): Observable<RespWrapper<List<GoodsCommon>>> {
        return Apis.api.searchFree(UIM.uid, page, limit)
    }

    companion object {
        fun start() {
            // newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
            // started from a context that is not an Activity.
            globalContext.startActivity(globalContext.intentFor<FreeActivity>().newTask())
        }
    }

    private class MHeaderUI : AbsAnkoComponent<AdvCommon> {

        private val advUI = BaseAdvItemUI(2.0949721f)
        /**
         * There is no backing field; reads and writes pass straight through to advUI.
         */
        override var data: AdvCommon?
            get() = advUI.data
            set(value) {
                advUI.data = value
            }

        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                advUI.createView(AnkoContext.createDelegate(this@verticalLayout))
                // Re-assigns the stored advert once the view exists, so an advert set before
                // createView can reach the new view.
                advUI.data = data

                // A zero-width, one-pixel-tall spacer that takes no extra weight.
                space().lparams(width = 0, height = 1, weight = 0f)

                // The title row spans the full width with 12dp of margin above and below.
                header(this, "随心选").lparams(width = matchParent, height = wrapContent) { verticalMargin = getDp(12) }
            }
        }

        private fun header(parent: _LinearLayout, txt: String) = with(parent) {
            linearLayout {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                imageView(R.mipmap.home_line_left)
                textView(txt) {
                    horizontalPadding = getDp(16)
                    textColor = Color.BLACK
                    textSize = 18f
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                }
                // The same left-hand line image, rotated by 180 degrees, serves as the right-hand
                // line.
                imageView(R.mipmap.home_line_left) {
                    rotation = 180f
                }
            }
        }
    }
}
