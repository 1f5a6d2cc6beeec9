/*
 * Shows the signed-in user's comments in a paged list with pull-to-refresh. The activity builds
 * its layout from the nested MUI component, whose refresh listener calls refresh and whose
 * load-more footer calls loadMore. Both methods fetch a page from Apis.api.userCommentList on the
 * io scheduler and unpack it. They then apply the result on the main thread, bound to the activity
 * lifecycle. Results go through the activity's data property into MUI.data, which hands non-null
 * lists to the adapter. The shared loading flag and page counter tie the two loaders together.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cf2
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.Comment
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.MyCommentItemUI
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.OnLoadMoreListenerWrapper
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.jsonLog
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout

class MyCommentsActivity : BaseActivity() {

    /**
     * Stops refresh or loadMore from starting while either is still in flight. Both success and
     * error clear it.
     */
    private var loading = false
    /**
     * Number of the last page applied: 0 before any load and 1 after a refresh. loadMore asks for
     * page + 1.
     */
    private var page = 0
    private val ui = MUI()
    private val uid get() = UIM.uid
    /**
     * Holds no state of its own, so every assignment passes through MUI.data's setter and reaches
     * the adapter.
     */
    private var data: List<Comment>?
        get() = ui.data
        set(value) {
            ui.data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // With no uid no request is sent, and the activity closes right after its layout is built.
        if (uid == null) return finish()
        // also fires the refresh listener, which loads the first page
        ui.rv.setRefreshing(true, true)
    }

    fun loadMore() {
        if (loading) return
        loading = true
        // page is raised only in the success branch, so a failed load asks for the same page again
        // next time.
        Apis.api.userCommentList(uid, page + 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ list ->
                    page++
                    data = if (data == null) list
                    else (data!! + list)
                    loading = false
                    // A page shorter than limit means the server has nothing more. For example, 7
                    // items against a limit of 20 stops the load-more footer.
                    if (list.size < Companion.limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    it.onError();
                    loading = false
                    ui.mAdapter.setNoMore(null)
                    ui.rv.setRefreshing(false)
                })
    }

    fun refresh() {
        if (loading) return
        loading = true
        Apis.api.userCommentList(uid, 1, limit)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ list ->
                    page = 1
                    // Replaces everything, including pages appended by loadMore. With page set to
                    // 1, the next loadMore requests page 2.
                    data = list
                    loading = false
                    if (list.size < Companion.limit) ui.mAdapter.stopMore()
                    ui.rv.setRefreshing(false)
                }, {
                    it.onError();
                    loading = false
                    // Unlike loadMore's error branch, this one leaves the load-more footer state
                    // unchanged.
                    ui.rv.setRefreshing(false)
                })
    }

    class MUI : AnkoComponent<MyCommentsActivity> {
        var data: List<Comment>? = null
            set(value) {
                field = value
                L.w("data: " + value.jsonLog)
                // A null value is stored but not passed on, so the adapter keeps showing its
                // previous items.
                if (value != null) mAdapter.setData(value)
            }
        lateinit var mAdapter: AnkoAdapter<Comment>
        lateinit var rv: EasyRecyclerView
        override fun createView(ui: AnkoContext<MyCommentsActivity>): View = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE
                lateinit var title: TextView
                // The owning activity is captured here so the load-more and refresh listeners
                // below can call its methods.
                val activity = owner
                relativeLayout {
                    backgroundColor = Color.WHITE

                    title = textView("全部评论") {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        textSize = 18f
                        textColor = c33
                    }.lparams {
                        centerInParent()
                    }

                    imageView {
                        setBackgroundResource(R.drawable.bg_ripple_icon)
                        topPadding = 8.dp
                        leftPadding = 8.dp
                        rightPadding = 8.dp
                        bottomPadding = 8.dp
                        onClick { owner.onBackPressed() }
                        setImageResource(R.drawable.ic_arrow_back_black_24dp)
                    }.lparams {
                        centerVertically()
                    }
                    // View elevation exists only from API 21, so older devices get the bar without
                    // a shadow.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) elevation = 1.6f.dpf
                }.lparams(matchParent, 48.dp)

                rv = ankoView({ EasyRecyclerView(it) }, 0) {
                    setLayoutManager(LinearLayoutManager(ui.ctx))
                    // Starts from whatever data holds, or an empty list when nothing has loaded
                    // yet. Later lists arrive through the data setter.
                    mAdapter = AnkoAdapter(ui.ctx, data ?: listOf()) { MyCommentItemUI() }
                    mAdapter.setMore(R.layout.layout_loading, OnLoadMoreListenerWrapper {
                        activity.loadMore()
                    })
                    setAdapter(mAdapter)
                    addItemDecoration(DividerDecoration(cf2, 8.dp))
                    // onCreate's setRefreshing(true, true) triggers this listener, which loads the
                    // first page.
                    setRefreshListener(activity::refresh)
                    recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                }.lparams(matchParent, matchParent)
            }
        }
    }

    companion object {
        /**
         * Page size sent to the API. A returned page smaller than this ends paging.
         */
        const val limit = 20

        /**
         * Starts the screen from globalContext instead of an Activity. Android requires
         * FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity context.
         */
        fun start() {
            val intent = globalContext.intentFor<MyCommentsActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }
}
