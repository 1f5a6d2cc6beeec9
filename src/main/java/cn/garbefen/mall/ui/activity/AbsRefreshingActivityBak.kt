/*
 * Drives an activity that shows a paged list with pull-to-refresh and load-more, where subclasses
 * supply the view component through getUi and the page fetch through query. onCreate builds the
 * views, then onRefresh replaces the list with page 1 and loadMore appends the next page. Both run
 * the query on the IO scheduler and handle results on the main thread, bound to the activity
 * lifecycle. On error they hide the refresh indicator and stop further loading.
 */
package cn.garbefen.mall.ui.activity

import android.os.Bundle
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.setContentView

abstract class AbsRefreshingActivityBak<T> : BaseActivity() {

    protected open val limit: Int = 20
    /**
     * Last page loaded successfully, so loadMore asks for page + 1.
     */
    private var page = 1
    protected abstract fun getUi(): AbsRefreshingActivityUI<T>

    /**
     * Stored in the UI component, so getUi must return the same instance on every call.
     */
    var data: List<T>?
        get() = getUi().data
        set(value) {
            getUi().data = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onRefresh or loadMore, since both reach into rv and mAdapter.
        getUi().setContentView(this)
    }

    interface AbsRefreshingActivityUI<T> : AnkoComponent<AbsRefreshingActivityBak<T>> {
        var rv: EasyRecyclerView
        var mAdapter: AnkoAdapter<GoodsCommon>
        var data: List<T>?
    }

    fun loadMore() {
        // page only increases in the success handler, so a failed request asks for the same page
        // again next time.
        query(page + 1, limit).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    this@AbsRefreshingActivityBak.getUi().rv.setRefreshing(false)
                    this@AbsRefreshingActivityBak.getUi().mAdapter.stopMore()
                }
                .doOnNext {
                    this@AbsRefreshingActivityBak.getUi().rv.setRefreshing(false)
                }
                .subscribe({
                    page++
                    data = when (this@AbsRefreshingActivityBak.data) {
                        // With no list yet the page is taken as is; otherwise it is joined onto
                        // the current list, e.g. 20 items plus 7 gives 27.
                        null -> it
                        else -> this@AbsRefreshingActivityBak.data!! + it
                    }
                    // A short page means there is nothing more to load
                    if (it.size < limit) {
                        this@AbsRefreshingActivityBak.getUi().mAdapter.stopMore()
                    }
                }, ::onError)
    }

    abstract fun query(page: Int, limit: Int): Observable<RespWrapper<List<T>>>

    fun onRefresh() {
        query(1, limit).subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .doOnError {
                    this@AbsRefreshingActivityBak.getUi().rv.setRefreshing(false)
                    this@AbsRefreshingActivityBak.getUi().mAdapter.stopMore()
                }
                .doOnNext {
                    this@AbsRefreshingActivityBak.getUi().rv.setRefreshing(false)
                }
                .subscribe({
                    // Resets page only when the refresh succeeds.
                    page = 1
                    data = it
                    // Same cutoff as load-more: fewer than limit items stops further loading.
                    if (it.size < limit) {
                        this@AbsRefreshingActivityBak.getUi().mAdapter.stopMore()
                    }
                }, ::onError)
    }
}
