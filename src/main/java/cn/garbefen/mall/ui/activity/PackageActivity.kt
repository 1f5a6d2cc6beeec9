/*
 * Shows the items held in PackageHolder as a list with a confirm button, or an empty-state panel
 * when there are none. The activity builds its layout through the nested Anko component, then
 * pushes PackageHolder.packageItems into it, once on create and again on every
 * PackageItemRefreshEvent from RxBus. The component's data setter switches between the two panels,
 * refills the adapter and rewrites the button label. The confirm button calls submit, which passes
 * each item's gid to OrderConfirmActivity.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.colorAccent
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.GoodsDetailDetail
import cn.garbefen.mall.model.GotoTryEvent
import cn.garbefen.mall.model.PackageItemRefreshEvent
import cn.garbefen.mall.R
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.PackageItemUI
import cn.garbefen.mall.util.PackageHolder
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.sdk25.coroutines.onClick

class PackageActivity: BaseActivity() {
    companion object {
        /**
         * Starts from the application context rather than an Activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is added; Android refuses a non-Activity start without it.
         */
        fun start() {
            val intent = globalContext.intentFor<PackageActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    /**
     * Created with the activity, but its lateinit views exist only after setContentView builds
     * them, so data must not be assigned before that.
     */
    private val ui = MUI()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the next line: the data setter touches vEmpty, vNotEmpty, mAdapter and
        // btnConfirm, which are all lateinit and would throw if still unset.
        ui.setContentView(this)
        ui.data = PackageHolder.packageItems
        // The event's contents are not read; each event only triggers a fresh read of
        // PackageHolder. Delivery is moved to the main thread because the setter touches views.
        // The subscription is bound to this activity's lifecycle.
        RxBus.subject.ofType(PackageItemRefreshEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    ui.data = PackageHolder.packageItems
                }, ::onError)
    }


    private class MUI: AnkoComponent<PackageActivity> {

        private lateinit var mAdapter: AnkoAdapter<GoodsDetailDetail>
        private lateinit var btnConfirm: TextView
        private lateinit var rv: EasyRecyclerView

        private lateinit var vEmpty: View
        private lateinit var vNotEmpty: View
        /**
         * Setting this drives the whole screen. hasItems is false for both null and empty, which
         * shows only the empty panel and gives the adapter an empty list. For example, a two-item
         * list hides the empty panel, shows the list and labels the button "（2 / 3）".
         */
        var data: List<GoodsDetailDetail>? = null
            set(value) {
                field = value
                val hasItems = value != null && value.isNotEmpty()
                vEmpty.visibility = if (hasItems) View.GONE else View.VISIBLE
                vNotEmpty.visibility = if (hasItems) View.VISIBLE else View.GONE
                mAdapter.setData(value?: emptyList())
                btnConfirm.text = "寄这个包箱给我（${value?.size} / 3）"
            }

        /**
         * Builds a 48dp header above a frame holding two stacked panels. Both start visible; the
         * data setter later shows exactly one of them.
         */
        override fun createView(ui: AnkoContext<PackageActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                relativeLayout {
                    backgroundColor = Color.WHITE

                    textView("定制包箱") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }

                    imageView {
                        backgroundResource = R.drawable.bg_ripple_icon
                        setPadding(8.dp, 8.dp, 8.dp, 8.dp)
                        // The back arrow closes the owning activity.
                        onClick { owner.finish() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams(wrapContent, wrapContent) {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                    // View elevation exists only from API 21, so older devices get a flat header.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)


                frameLayout {

                    verticalLayout {
                        rv = EasyRecyclerView(context).apply {
                            backgroundColor = cf2
                            verticalPadding = 8.dp
                            overScrollMode = View.OVER_SCROLL_NEVER
                            // Overscroll is turned off on both the wrapper and its inner
                            // RecyclerView, because each can draw its own glow.
                            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

                            layoutManager = LinearLayoutManager(ui.ctx)
                            // createView runs inside setContentView, before onCreate assigns data,
                            // so data is still null here and the adapter starts empty.
                            // PackageItemUI builds the view for each row.
                            mAdapter = AnkoAdapter<GoodsDetailDetail>(ui.ctx, data?: emptyList()
                            ) { PackageItemUI() }

                            setAdapter(mAdapter)
                            addItemDecoration(DividerDecoration(cf2, 1.dp))
                        }.also {
                            addView(it)
                        }

                        // A height of 0 with weight 1 lets the list take all the height left over
                        // after the button row.
                        rv.lparams(matchParent, 0, 1.0f)


                        frameLayout {
                            btnConfirm = textView {
                                backgroundResource = R.drawable.bg_btn_accent_selector
                                gravity = Gravity.CENTER
                                textColor = Color.WHITE
                                onClick { owner.submit() }

                                // Placeholder label until the data setter replaces it with the
                                // real count.
                                text = "寄这个包箱给我（0 / 3）"
                            }.lparams(matchParent, 32.dp) {
                                verticalMargin = 16.dp
                                horizontalMargin = 16.dp
                            }
                        }.lparams(matchParent, wrapContent)

                    }.also {
                        // Kept so the data setter can hide or show the list-and-button panel as a
                        // whole.
                        vNotEmpty = it
                    }.lparams(matchParent, matchParent)


                    verticalLayout {
                        gravity = Gravity.CENTER_HORIZONTAL

                        imageView {
                            setImageResource(R.mipmap.img_empty_package)
                        }.lparams(wrapContent, wrapContent)

                        textView("箱子中还没有包包，请到月卡专区添加") {
                            textSize = 14f
                            textColor = c99
                            setPadding(16.dp, 16.dp, 16.dp, 16.dp)
                        }.lparams(wrapContent, wrapContent)

                        textView("去逛逛") {
                            backgroundResource = R.drawable.bg_btn_accent_border
                            textSize = 12f
                            textColor = colorAccent
                            verticalPadding = 8.dp
                            horizontalPadding = 24.dp
                            // The GotoTryEvent is posted before MainActivity.startClear(1) runs,
                            // so the event is already on the bus when MainActivity is started.
                            onClick {
                                RxBus.postSticky(GotoTryEvent())
                                MainActivity.startClear(1)
                            }
                        }.lparams(wrapContent, wrapContent) {
                            verticalMargin = 6.dp
                        }

                        // This panel is centred in the frame, so a 52dp space at its bottom lifts
                        // the visible content by half that amount, 26dp, above the true centre.
                        space().lparams(0, 52.dp, 0f)

                    }.also {
                        // Kept so the data setter can toggle the empty-state panel.
                        vEmpty = it
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER
                    }
                    
                }.lparams(matchParent, matchParent)
            }
        }
    }

    /**
     * Reads PackageHolder directly instead of the component's data. A null holder becomes an empty
     * list, so OrderConfirmActivity then receives an empty gid list.
     */
    fun submit() {
        val list = PackageHolder.packageItems ?: emptyList()
        OrderConfirmActivity.start(list.map { it.gid }, 1)
    }

}
