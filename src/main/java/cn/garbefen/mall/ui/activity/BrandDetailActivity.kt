/*
 * Shows one brand's page: a banner header above a paged list of that brand's goods. The brand id
 * and name come from the intent extras that start puts in. The base class pages goods through
 * query. onCreate separately loads the brand detail, hands it to the header component and replaces
 * the title with the brand name.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.BrandDetail
import cn.garbefen.mall.model.GoodsCommon
import cn.garbefen.mall.model.RespWrapper
import cn.garbefen.mall.model.SearchParam
import cn.garbefen.mall.ui.adapter.vh.AnkoAdapter
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.ui.component.GoodsCommonItemUI
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.setImageUrlWithResizing
import cn.garbefen.mall.util.ext.unpack

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.space
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class BrandDetailActivity : AbsRefreshingActivity<GoodsCommon>() {

    companion object {
        fun start(brandId: Int, brandName: String? = null) {
            val intent = globalContext.intentFor<BrandDetailActivity>(
                    "brandId" to brandId,
                    "brandName" to brandName
            )
            // This flag lets startActivity launch from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            globalContext.startActivity(intent)
        }
    }

    override val headerUI: AbsAnkoComponent<BrandDetail>? = MHeaderUI()
    override val mAdapter: AnkoAdapter<GoodsCommon> = AnkoAdapter(this, emptyList()) { GoodsCommonItemUI() }

    /**
     * Reads the extra on every access, and falls back to 0 when the extra is absent.
     */
    private val brandId get() = intent.getIntExtra("brandId", 0)
    /**
     * Null when start was called without a name; onCreate's request later sets the title text
     * itself.
     */
    override val pageTitle: String? get() = intent.getStringExtra("brandName")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetches on the io scheduler, unpacks the response and delivers on the main thread. It is
        // bound to the lifecycle, and takeUntil ends it once the observable from UiUtils.progress
        // emits.
        Apis.api.brandDetail(brandId)
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .takeUntil(UiUtils.progress(this).toObservable<Any>())
                .subscribe({
                    // Assigning data runs MHeaderUI's setter, which shows the banner and loads its
                    // image.
                    headerUI?.data = it
                    ui.tvTitle.text = it.brand_name
                }, { it.printStackTrace() })
    }

    /**
     * Page and limit pass straight through into a search filtered by brand_id.
     */
    override fun query(page: Int, limit: Int): Observable<RespWrapper<List<GoodsCommon>>> = Apis.api.search(SearchParam(page, limit, brand_id = brandId))

    private class MHeaderUI : AbsAnkoComponent<BrandDetail> {

        private var iv: SimpleDraweeView? = null

        override var data: BrandDetail? = null
            set(value) {
                field = value
                iv?.visibility = if (value != null) View.VISIBLE else View.GONE
                if (value != null) {
                    // The decode size keeps the 750:358 ratio; with screenWidth 1080, the height
                    // is 1080 * 358 / 750 = 515 after integer division.
                    iv?.setImageUrlWithResizing(value.brand_banner, ResizeOptions.forDimensions(UiUtils.screenWidth, UiUtils.screenWidth * 358 / 750))
                }
            }

        override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
            verticalLayout {
                // iv is stored so the data setter can reach it. A setter call made before
                // createView finds iv null, so the lines below apply any data already set.
                iv = ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    // Banner images are 750x358
                    aspectRatio = 750f / 358f
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
                    visibility = if (data == null) View.GONE else View.VISIBLE
                    data?.brand_banner?.also {
                        setImageUrlWithResizing(it, ResizeOptions.forDimensions(UiUtils.screenWidth, UiUtils.screenWidth * 358 / 750))
                    }
                }.lparams(matchParent, wrapContent)

                space().lparams(width = 0, height = 1, weight = 0f)
            }
        }
    }
}
