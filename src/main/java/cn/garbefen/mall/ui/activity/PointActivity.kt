/*
 * Shows a points balance and a paged history of point records, fetched from the API and rendered
 * with an Anko-built layout. onCreate builds the views through MUI and then calls onRefresh for
 * the first page; after that, the adapter's load-more footer calls loadMore for each following
 * page. Both requests write results through the activity's amount and data properties, which
 * forward to MUI setters that update the balance text, switch between the list and the empty
 * image, and reset the adapter. The activity's page field is the shared cursor: onRefresh sets it
 * to 1 and each successful loadMore raises it by one.
 */
package cn.garbefen.mall.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.c33
import cn.garbefen.mall.conf.cee
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.Integral
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.PointHistoryItemUI
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.dpf
import cn.garbefen.mall.util.ext.setData
import cn.garbefen.mall.util.ext.ss
import cn.garbefen.mall.util.ext.unpack
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.gray
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.sdk25.coroutines.onClick

class PointActivity : BaseActivity() {
  companion object {
    /**
     * Page size for both requests; a page shorter than this is taken as the last one and turns off
     * load-more.
     */
    private const val limit = 20

    /**
     * Starts from the global context rather than an Activity, which is why FLAG_ACTIVITY_NEW_TASK
     * is required.
     */
    fun start() {
      val context: Context = globalContext
      val intent = context.intentFor<PointActivity>()
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }

  /**
   * Number of the last page loaded successfully; it stays 0 until the first refresh succeeds.
   */
  private var page = 0

  private val ui = MUI()
  /**
   * Assigning this pushes the value into MUI, whose setter updates the balance TextView.
   */
  private var amount: Long?
    get() = ui.amount
    set(value) {
      ui.amount = value
    }
  private var data: List<Integral>?
    get() = ui.data
    set(value) {
      ui.data = value
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before any request finishes, because MUI's setters use lateinit views that
    // createView assigns.
    ui.setContentView(this)

    onRefresh()
  }

  /**
   * Page numbers start at 1, as onRefresh shows by asking for page 1.
   */
  private fun query(page: Int, count: Int) = Apis.api.integralList(UIM.uid, page, count)

  /**
   * Called from the adapter's load-more listener. page is raised only on success, so a failed
   * request is retried with the same page number next time.
   */
  fun loadMore() {
    query(page + 1, limit).subscribeOn(Schedulers.io())
        .unpack()
        .observeOn(AndroidSchedulers.mainThread())
        .bindToLifecycle(this)
        .doOnError { ui.rv.setRefreshing(false); ui.mAdapter.stopMore(); }
        .doOnNext { ui.rv.setRefreshing(false) }
        .ss { wrapper ->
          page++
          amount = wrapper.integralSum
          // Appends the new rows to the existing ones, or uses them alone when nothing is loaded
          // yet; the combined list replaces the adapter's contents through the data setter.
          data = data?.plus(wrapper.integralList) ?: wrapper.integralList

          // For example, after 20 rows on page 1, a second page with 7 rows gives 7 < 20, so the
          // loading footer is switched off.
          if (wrapper.integralList.size < limit) {
            ui.mAdapter.stopMore()
          }
        }
  }

  /**
   * Reloads from page 1 and replaces all rows. takeUntil ends the chain early if the observable
   * from UiUtils.progress emits first.
   */
  private fun onRefresh() {
    query(1, limit).subscribeOn(Schedulers.io())
        .unpack()
        .observeOn(AndroidSchedulers.mainThread())
        .bindToLifecycle(this).takeUntil(UiUtils.progress(this).toObservable<Any>())
        .doOnError { ui.rv.setRefreshing(false); ui.mAdapter.stopMore(); }
        .doOnNext { ui.rv.setRefreshing(false) }
        .ss { wrapper ->
          page = 1
          data = wrapper.integralList
          amount = wrapper.integralSum

          if (wrapper.integralList.size < limit) {
            ui.mAdapter.stopMore()
          }
        }
  }

  /**
   * Owns the view tree and the list adapter; every lateinit field is assigned inside createView.
   */
  private class MUI : AnkoComponent<PointActivity> {
    lateinit var mAdapter: AnkoAdapter<Integral>

    lateinit var rv: EasyRecyclerView
    private lateinit var tvAmount: TextView
    private lateinit var vEmpty: View

    /**
     * A null value is stored but leaves the displayed text as it was.
     */
    var amount: Long? = null
      set(value) {
        field = value
        value?.let { tvAmount.text = it.toString() }
      }

    /**
     * A null value leaves the views as they are. An empty list shows vEmpty and hides rv, and a
     * non-empty list does the reverse.
     */
    var data: List<Integral>? = null
      set(value) {
        field = value
        value?.let {
          vEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
          rv.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE

          mAdapter.setData(it)
        }
      }

    override fun createView(ui: AnkoContext<PointActivity>): View = with(ui) {
      val owner = owner
      lateinit var tv: TextView
      verticalLayout {
        backgroundColor = 0xf5f5f5.opaque
        relativeLayout {
          setBackgroundColor(Color.WHITE)
          textView {
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            textSize = 18f
            textColor = c33
            text = "我的积分"

            lparams {
              width = wrapContent
              height = wrapContent
              centerInParent()
            }
          }.also { tv = it }

          imageView {
            setBackgroundResource(R.drawable.bg_ripple_icon)
            padding = 8.dp

            // The back arrow goes through the owning activity's back handling.
            onClick { owner.onBackPressed() }
            imageResource = R.drawable.ic_arrow_back_black_24dp

            lparams {
              width = wrapContent
              height = wrapContent
              centerVertically()
            }
          }

          // View elevation exists only from API 21, so older devices get the bar without a shadow.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = 1.6f.dpf
          }
        }.lparams(matchParent, 48.dp)

        relativeLayout {
          relativeLayout {
            // 背景图
            imageView {
              scaleType = ImageView.ScaleType.CENTER_CROP
              setImageResource(R.mipmap.bg_point)
            }.lparams {
              width = matchParent
              height = matchParent
            }

            imageView {
              padding = 12.dp
              onClick { BrowserActivity.start("http://wap.mall.example/h5/cm/integralInfo") }
              imageResource = R.mipmap.ic_question_mark_point
              lparams {
                width = wrapContent
                height = wrapContent
                alignParentRight()
              }
            }

            textView {
              text = "积分兑换商品"
              gravity = Gravity.CENTER_VERTICAL
              textColor = 0xff0000.opaque
              setBackgroundResource(R.drawable.bg_btn_yellow_round)
              horizontalPadding = 32.dp

              lparams {
                width = wrapContent
                height = 32.dp
                centerInParent()
              }
            }

            verticalLayout {
              gravity = Gravity.CENTER

              textView {
                textSize = 12f
                textColor = Color.rgb(254, 225, 197)
                text = "当前积分"

                lparams { this.width = wrapContent; height = wrapContent }
              }

              // Kept so the amount setter can write the balance here; "0" shows until the first
              // response arrives.
              tvAmount = textView {
                textSize = 22f
                textColor = Color.WHITE
                text = "0"

                lparams { this.width = wrapContent; height = wrapContent }
              }

            }.lparams { width = matchParent; height = 68.dp }
          }.lparams { width = matchParent; height = 168.dp }

          // The card's 114dp top margin is less than the 168dp header height, so the card overlaps
          // the bottom 54dp of the header image.
          cardView {
            setCardBackgroundColor(Color.WHITE)
            setContentPadding(8.dp, 8.dp, 8.dp, 8.dp)
            clipToPadding = false
            clipChildren = false
            radius = 8.dpf

            verticalLayout {
              // title
              textView {
                text = "积分纪录"
                verticalPadding = 12.dp
                horizontalPadding = 8.dp
              }
              view {
                backgroundColor = 242.gray.opaque
              }.lparams { width = matchParent; height = 1.dp }
              // list
              ankoView(::EasyRecyclerView, 0) {
                addItemDecoration(DividerDecoration(cee, 1.dp))
                clipChildren = false

                // The adapter is created here so it exists before the data setter calls setData;
                // it starts with any data already held, or an empty list.
                mAdapter = AnkoAdapter(this@with.ctx, data ?: listOf(), { PointHistoryItemUI() })
                layoutManager = LinearLayoutManager(this@with.ctx)

                // Shows the loading layout as a footer; when it comes into view, the listener asks
                // the owner for the next page.
                mAdapter.setMore(R.layout.layout_loading, RecyclerArrayAdapter.OnLoadMoreListener { owner.loadMore() })
                adapter = mAdapter

                // The list starts hidden; the data setter makes it visible once a non-empty list
                // arrives.
                visibility = View.GONE

              }.lparams(matchParent, matchParent).also { rv = it }

              // The empty image stays visible until a non-empty list is assigned, so it also shows
              // while the first request is pending.
              vEmpty = imageView {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageResource(R.mipmap.img_empty_point)
              }.lparams(matchParent, matchParent)
            }
          }.lparams(matchParent, matchParent) {
            topMargin = 114.dp
            horizontalMargin = 16.dp
            bottomMargin = 16.dp
          }
        }.lparams { width = matchParent; height = matchParent }
      }
    }
  }
}
