/*
 * Shows one topic: a header, then a two-column grid of recommended goods, loaded from the API by a
 * topic id passed in the intent. The activity builds its Anko layout through MUI and then requests
 * the topic on an IO thread. The unpacked result is delivered on the main thread and assigned to
 * MUI's topicDetail, whose setter pushes it into both the header component and the grid adapter.
 * Because of that, the view must be created before a response can arrive. The subscription ends
 * with the activity lifecycle, or when the observable from UiUtils.progress emits.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.RelativeLayout

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.TopicDetail
import cn.garbefen.mall.model.TopicGoods
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CommonHeaderItem
import cn.garbefen.mall.ui.component.TopicDetailHeaderUI
import cn.garbefen.mall.ui.component.TopicGoodsItemUI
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
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout

class TopicDetailActivity : BaseActivity() {

    private val ui = MUI()
    /**
     * -1 is the fallback when the intent has no "topicId" extra, and onCreate treats it as "no
     * topic".
     */
    private val topicId: Int
        get() = intent.getIntExtra("topicId", -1)
    /**
     * Holds no state of its own; it delegates to MUI, so assigning it refreshes the header and the
     * grid.
     */
    private var topicDetail: TopicDetail?
        get() = ui.topicDetail
        set(value) {
            ui.topicDetail = value
        }

    companion object {
        /**
         * Starts from the application context rather than an activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is added; Android refuses such a start without it.
         */
        fun start(topicId: Int) {
            val intent = globalContext.intentFor<TopicDetailActivity>("topicId" to topicId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no id there is nothing to load, so the activity closes before creating any views.
        if (topicId == -1) {
            finish()
            return
        }
        // This has to run before the request: MUI's topicDetail setter uses mAdapter, which is
        // only assigned inside createView.
        ui.setContentView(this)
        Apis.api.topicInfo(topicId)
                .subscribeOn(Schedulers.io())
                .map(::unpack)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({
                    topicDetail = it
                }, ::onError)
    }

    private class MUI : AnkoComponent<TopicDetailActivity> {
        val headerUI = TopicDetailHeaderUI()
        var topicDetail: TopicDetail? = null
            set(value) {
                field = value
                // A null value only clears the field; the header and list keep showing the
                // previous data.
                if (value != null) {
                    headerUI.data = value
                    mAdapter.setData(value.tuijianshangpin)
                }
            }

        /**
         * Assigned in createView; setting a non-null topicDetail before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mAdapter: AnkoAdapter<TopicGoods>

        override fun createView(ui: AnkoContext<TopicDetailActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                relativeLayout {
                    backgroundColor = Color.WHITE
                    imageView {
                        padding = 8.dp
                        setImageResource(R.mipmap.img_logo_text)
                    }.layoutParams = RelativeLayout.LayoutParams(102.dp, 32.dp).apply {
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }

                    imageView {
                        setBackgroundResource(R.drawable.bg_ripple_icon)
                        padding = 8.dp
                        imageResource = R.drawable.ic_arrow_back_black_24dp
                        onClick { owner.finish() }
                    }.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    // View elevation exists only from Lollipop (API 21), so older devices get a
                    // flat bar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)
                ankoView({ EasyRecyclerView(it) }, theme = 0) {
                    backgroundColor = cee
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                    // topicDetail is normally still null here, so the adapter starts with an empty
                    // list and is filled later by the setter.
                    mAdapter = AnkoAdapter(ctx, topicDetail?.tuijianshangpin
                            ?: listOf(), { TopicGoodsItemUI() })
                    val layoutManager = GridLayoutManager(ctx, 2)
                    mAdapter.addHeader(CommonHeaderItem(headerUI))
                    // The lookup is built with the same span count of 2 as the layout manager, so
                    // the header takes the full width while each goods item takes one column.
                    layoutManager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
                    setLayoutManager(layoutManager)
                    setAdapter(mAdapter)
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
