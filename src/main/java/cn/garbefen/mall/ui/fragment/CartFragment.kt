/*
 * Builds the cart screen: a title bar over a two-column grid of recommended goods, whose header
 * holds a horizontally snapping carousel of the user's cart items. Pull-to-refresh calls
 * refresh(), which reloads the first recommendation page and, when a user is set, the first cart
 * page. The grid's load-more footer calls loadMore() to append recommendation pages, and
 * MPageListener calls nextPage() to append cart pages when the carousel's selected item nears the
 * end. Each resource keeps its own page counter and in-flight flag, so overlapping requests are
 * dropped rather than queued. Both lists render through property setters on the UI classes, so a
 * plain assignment redraws the views.
 */
package cn.garbefen.mall.ui.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.c99
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.CartChangedEvent
import cn.garbefen.mall.model.CartItem
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.User
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.CartItemUI
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.ui.component.TitleDetailUI
import cn.garbefen.mall.ui.view.ScrollInScrollViewOnTouchListener
import cn.garbefen.mall.ui.view.vp.OrderScaleLayoutManager
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.queryAllAsFlowable
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.unpack
import com.facebook.common.util.UriUtil
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.leochuan.CenterSnapHelper
import com.leochuan.ViewPagerLayoutManager
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.gray
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView

class CartFragment : BaseFragment() {
   /**
    * Last cart page loaded. refresh() resets it to 1, and nextPage() raises it only after a
    * successful response.
    */
   private var page: Int = 1
   /**
    * Last recommendation page loaded. It is reset by refreshRecommend() and raised by loadMore()
    * only on success.
    */
   private var pageRec: Int = 1
   /**
    * True when the last cart response was a full page: with limit 20, 20 items gives true and 19
    * gives false. It also decides whether the carousel's trailing placeholder shows the loading
    * gif.
    */
   private var hasMore: Boolean = false
   /**
    * Guards the cart requests in refresh() and nextPage(), so at most one cart request runs at a
    * time.
    */
   private var loading: Boolean = false
   /**
    * Guards the recommendation requests in loadMore() and refreshRecommend().
    */
   private var loadingRec: Boolean = false

   /**
    * Delegates to the header UI's cartItems, so every assignment runs that setter and redraws the
    * carousel and the empty-state text.
    */
   private var cartItems
      get() = ui.head.ui.cartItems
      set(value) {
         ui.head.ui.cartItems = value
      }
   /**
    * Delegates to MUI.data, whose setter pushes a non-null list into the grid adapter.
    */
   private var data
      get() = ui.data
      set(value) {
         ui.data = value
      }

   companion object {
      private const val limit = 20
      fun newInstance() = CartFragment()

      private const val limitRecommend = 20
   }

   /**
    * Pages the carousel: for each selected position it either requests the next cart page or pulls
    * the view back off the trailing placeholder.
    */
   inner class MPageListener(private val lm: OrderScaleLayoutManager) : ViewPagerLayoutManager.OnPageChangeListener, IPagerAdapter {
      override fun onPageSelected(position: Int) {
         L.w("onPageSelected(position: $position)")
         when {
            // The when branches are checked in order, so a null list stops everything, and the
            // fetch check wins over the scroll-back check.
            cartItems == null -> return
            // Fetches two items before the end: with 20 items and hasMore true, selecting index 18
            // triggers nextPage().
            hasMore && position >= (cartItems!!.size - 2) -> nextPage()
            // The adapter holds one extra trailing placeholder, so index == size means the
            // placeholder is selected. With 19 items and no more pages, selecting index 19 scrolls
            // back to 18.
            position >= cartItems!!.size -> {
               ui.head.ui.lm?.smoothScrollToPosition(ui.head.ui.rv, null, cartItems!!.size - 1)
            }
            else -> {
            }
         }
      }

      override fun recheckCurrentPage() {
         // Reruns the selection logic for the page already shown, for callers that did not come
         // through a page-change event.
         onPageSelected(lm.currentPosition)
      }

      override fun onPageScrollStateChanged(state: Int) {
      }
   }

   private val ui = MUI()

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      // Falls back from the activity to the context and then to the global context, so the UI is
      // always given a context.
      return ui.createView(AnkoContext.create(act ?: context ?: globalContext, this))
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // In EasyRecyclerView the second true also fires the refresh listener, which is wired to
      // refresh(), so this starts the first load.
      ui.rv.setRefreshing(true, true)

      // Every CartChangedEvent reloads both lists the same way.
      RxBus.subject.ofType(CartChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({
               ui.rv.setRefreshing(true, true)
            }, { L.e(it) })

      // Every emission of the User query, such as after login or logout, triggers a reload so the
      // cart matches UIM.user.
      User().queryAllAsFlowable()
            .bindToLifecycle(this)
            .subscribe({
               ui.rv.setRefreshing(true, true)
            }, { L.e(it) })
   }

   /**
    * Appends the next recommendation page. On failure it clears the flag and pauses the footer
    * with pauseMore(), so loading can resume later.
    */
   internal fun loadMore() {
      if (loadingRec) return
      loadingRec = true
      Apis.api.commendList(pageRec + 1, limitRecommend)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({ list ->
               pageRec += 1
               data = if (data == null) list else data!! + list
               loadingRec = false
               // A short page means no more data: with limitRecommend 20, a 7-item page calls
               // stopMore() and the footer stops asking.
               if (list.size < limitRecommend) {
                  ui.mAdapter.stopMore()
               }
               ui.rv.setRefreshing(false)
            }, { onError(it); loadingRec = false; ui.mAdapter.pauseMore(); ui.rv.setRefreshing(false) })
   }

   /**
    * Replaces the recommendations with page 1. Its error path does not pause the footer.
    */
   private fun refreshRecommend() {
      if (loadingRec) return
      loadingRec = true
      Apis.api.commendList(1, limitRecommend)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({ list ->
               pageRec = 1
               data = list
               loadingRec = false
               if (list.size < limitRecommend) {
                  ui.mAdapter.stopMore()
               }
               ui.rv.setRefreshing(false)
            }, { onError(it); loadingRec = false; ui.rv.setRefreshing(false) })
   }

   internal fun refresh() {
      // Recommendations reload even without a logged-in user; the cart list is fetched only when
      // UIM.user is set, and a cart already shown is emptied when it is not.
      refreshRecommend()
      if (UIM.user == null) {
         hasMore = false
         if (cartItems != null) cartItems = emptyList()
         return
      }
      // Recommendations have already been restarted above, so a cart request in flight only skips
      // the cart part.
      if (loading) return
      loading = true
      Apis.api.cartList(UIM.uid, 1, limit)
            .subscribeOn(Schedulers.io())
            .map { unpack(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe({
               page = 1
               // A full page of limit items is taken to mean more may exist, so a full last page
               // costs one extra empty request.
               hasMore = it.size >= limit
               cartItems = it
               loading = false
            }, {
               hasMore = false
               loading = false
               // The self-assignment reruns the setter, so now that hasMore is false the
               // placeholder is rebuilt without the loading gif.
               cartItems = cartItems
               ui.head.ui.lm?.run {
                  // If the carousel sits on or past the placeholder, it scrolls back to the last
                  // real item. lm is null until the header view exists.
                  if (cartItems != null && currentPosition >= cartItems!!.size) {
                     smoothScrollToPosition(ui.head.ui.rv, null, cartItems!!.size - 1)
                  }
               }
            })
   }

   private fun nextPage() {
      // Proceeds only when no cart request is running and hasMore is true.
      if (!(loading || !hasMore)) {
         loading = true
         Apis.api.cartList(UIM.uid, page + 1, limit)
               .subscribeOn(Schedulers.io())
               .map { unpack(it) }
               .observeOn(AndroidSchedulers.mainThread())
               .bindToLifecycle(this)
               .subscribe({
                  page += 1
                  hasMore = it.size >= limit
                  // Appends to the current list, or uses the new page alone when no list exists
                  // yet.
                  cartItems = cartItems?.plus(it) ?: it
                  loading = false
               }, {
                  hasMore = false
                  loading = false
                  cartItems = cartItems
                  ui.head.ui.lm?.run {
                     if (cartItems != null && currentPosition >= cartItems!!.size) {
                        smoothScrollToPosition(ui.head.ui.rv, null, cartItems!!.size - 1)
                     }
                  }
               })
      }
   }

   /**
    * Root layout of the fragment. mAdapter and rv are lateinit and only set by createView(), so
    * data must not be assigned before the view is created.
    */
   private inner class MUI : AnkoComponent<CartFragment> {
      val head = MHeadItem()
      lateinit var mAdapter: AnkoAdapter<GoodsCommon>
      lateinit var rv: EasyRecyclerView
      var data: List<GoodsCommon>? = null
         set(v) {
            field = v
            // A null value is stored but leaves the adapter's previous contents on screen.
            v?.run { mAdapter.setData(v) }
         }

      override fun createView(ui: AnkoContext<CartFragment>): View {
         return ui.verticalLayout {
            backgroundColor = Color.WHITE
            // Adds a 25dp white strip at the top only on API level 23 and above.
            if (Build.VERSION.SDK_INT >= 23) {
               view { backgroundColor = Color.WHITE }
                     .lparams { width = matchParent; height = 25.dp }
            }
            relativeLayout {
               backgroundColor = Color.WHITE
               textView("专柜") {
                  typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                  textSize = 18f
                  textColor = c33
               }.lparams { width = wrapContent; height = wrapContent; centerInParent() }
            }.lparams { width = matchParent; height = 48.dp }
            view { backgroundColor = 242.gray.opaque }
                  .lparams { width = matchParent; height = 1.dp }
            rv = ankoView({ EasyRecyclerView(it) }, theme = 0) {
               val gridLayoutManager = GridLayoutManager(ui.ctx, 2)
               setLayoutManager(gridLayoutManager)
               mAdapter = AnkoAdapter(ui.ctx, emptyList(), { GoodsCommonItemUI() })
               // The cart carousel and its section titles are added as the grid's single header,
               // so they scroll with the recommendations.
               mAdapter.addHeader(head)
               setRefreshListener(ui.owner::refresh)
               // The footer uses the loading layout and calls loadMore() when it comes into view.
               mAdapter.setMore(R.layout.layout_loading, ui.owner::loadMore)
               // Lets the header and footer span both columns while goods take one cell each.
               gridLayoutManager.spanSizeLookup = mAdapter.obtainGridSpanSizeLookUp(2)
               setAdapter(mAdapter)
            }.lparams { width = matchParent; height = matchParent }
         }
      }
   }

   /**
    * Header content: a snapping horizontal cart carousel, an empty-state message and two section
    * titles.
    */
   private inner class MHeaderUI : AnkoComponent<ViewGroup> {
      lateinit var rv: RecyclerView
      lateinit private var mEmpty: View

      /**
       * The setter adds one placeholder CartItem after the real items, showing the loading gif
       * while hasMore is true, so the adapter always holds size + 1 entries. It needs createView()
       * to have run, because it touches the lateinit rv and mEmpty.
       */
      var cartItems: List<CartItem>? = null
         set(v) {
            field = v
            v?.run {
               ui.head.ui.mAdapter?.setData(v + CartItem(null, null, "",
                     img = if (hasMore) UriUtil.getUriForResourceId(R.raw.gif_loading).toString() else ""))
               // For an empty list the message is shown and the carousel is hidden. Any other list
               // shows the carousel instead.
               when (v.isEmpty()) {
                  true -> mEmpty.visibility = View.VISIBLE
                  else -> mEmpty.visibility = View.GONE
               }
               rv.visibility = when (v.isNotEmpty()) {
                  true -> View.VISIBLE
                  else -> View.GONE
               }
            }
         }
      var lm: OrderScaleLayoutManager? = null
      var mAdapter: AnkoAdapter<CartItem>? = null
      override fun createView(ui: AnkoContext<ViewGroup>): View {
         with(ui) {
            // The adapter is seeded with any cart list assigned before the view was built.
            mAdapter = AnkoAdapter(ctx, cartItems ?: emptyList(), { CartItemUI() })
            return verticalLayout {
               TitleDetailUI("我的专柜", "曾经遥远的梦想，现在触手可及。").createView(AnkoContext.createDelegate(this))
               rv = recyclerView {
                  // The layout manager is kept in lm so that refresh() and nextPage() can read
                  // currentPosition and scroll, and MPageListener receives the same instance.
                  lm = OrderScaleLayoutManager(ui.ctx, (-24).dp).also {
                     val mPageListener = MPageListener(it)
                     it.setOnPageChangeListener(mPageListener)
                     layoutManager = it
                     adapter = mAdapter
                     // Snaps the carousel so that one item settles in the center after a fling.
                     CenterSnapHelper().attachToRecyclerView(this)
                     // The touch listener is given the page listener so it can call
                     // recheckCurrentPage() and rerun the paging check.
                     setOnTouchListener(ScrollInScrollViewOnTouchListener(mPageListener))
                     isHorizontalScrollBarEnabled = false
                     overScrollMode = View.OVER_SCROLL_NEVER
                  }
               }.lparams { width = matchParent; height = wrapContent }
               // Kept in mEmpty so the cartItems setter can toggle its visibility.
               mEmpty = textView("您还没有添加过商品") {
                  textColor = c99
                  gravity = Gravity.CENTER
                  padding = 8.dp
               }.lparams { width = matchParent; height = wrapContent; verticalMargin = 24.dp; gravity = Gravity.CENTER }
               space().lparams { width = 0; height = 12.dp; weight = 0f }
               TitleDetailUI("精品推荐", "领导时尚，拎出来的魅力。").createView(AnkoContext.createDelegate(this))
               space().lparams { width = 0; height = 12.dp; weight = 0f }
            }
         }
      }
   }

   /**
    * Adapts MHeaderUI to EasyRecyclerView's header interface. onBindView does nothing, because
    * content changes arrive through the cartItems setter instead of binding.
    */
   private inner class MHeadItem(val ui: MHeaderUI = MHeaderUI()) : RecyclerArrayAdapter.ItemView {
      override fun onCreateView(parent: ViewGroup): View = ui.createView(AnkoContext.create(parent.context, parent))

      override fun onBindView(headerView: View?) {}
   }


}
