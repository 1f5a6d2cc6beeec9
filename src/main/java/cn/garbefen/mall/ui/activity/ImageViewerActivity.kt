/*
 * Shows a list of image URLs as a swipeable pager on a white screen, opening at a chosen index;
 * tapping any image closes the screen like Back. start() puts the URLs and index into the intent
 * as extras and launches from globalContext. The activity reads both extras lazily, and MUI builds
 * the layout: it hands the URLs to the banner, makes one drawee per page, and later moves to the
 * index and starts the banner.
 */
package cn.garbefen.mall.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.util.ext.dp
import cn.garbefen.mall.util.ext.setImageUrlWith
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import ezy.ui.view.BannerView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class ImageViewerActivity : BaseActivity() {

    companion object {
        /**
         * The launch goes through the application-wide context rather than an Activity, so Android
         * requires the new-task flag.
         */
        fun start(urls: Array<String>, position: Int = 0) = globalContext.startActivity(globalContext.intentFor<ImageViewerActivity>(
                "urls" to urls,
                "position" to position
        ).newTask())

        /**
         * A single URL becomes a one-element array shown at index 0.
         */
        fun start(url: String) = start(arrayOf(url))
    }

    /**
     * Read on first access, which happens inside createView, from the extras written by start().
     */
    private val urls by lazy { intent.getStringArrayExtra("urls") }

    /**
     * Falls back to the first image when the extra is absent.
     */
    private val position by lazy { intent.getIntExtra("position", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MUI().setContentView(this)
    }

    class MUI : AnkoComponent<ImageViewerActivity> {

        /**
         * Assigned from the inflated layout before the page factory and the delayed callback use
         * it.
         */
        private lateinit var bannerView: BannerView<String>

        override fun createView(ui: AnkoContext<ImageViewerActivity>) = with(ui) {
            verticalLayout {
                backgroundColor = Color.WHITE

                // Inflated with attachToRoot false because ankoView adds the view itself, with the
                // lparams given at the end.
                ankoView({ ctx -> LayoutInflater.from(ctx).inflate(R.layout.banner_view_pager, this, false) as RelativeLayout }, 0) {
                    isFocusable = false
                    isFocusableInTouchMode = false

                    bannerView = findViewById(R.id.banner1)

                    bannerView.setDataList(owner.urls.toList())

                    bannerView.setViewFactory(object : BannerView.ViewFactory<String> {
                        override fun create(item: String?, position: Int, container: ViewGroup): SimpleDraweeView {
                            return SimpleDraweeView(container.context).apply {
                                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent).apply {
                                    horizontalMargin = 32.dp
                                }

                                // This pads the inflated container, not the image, and runs again
                                // for each page the factory creates.
                                this@ankoView.verticalPadding = 12.dp

                                hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER

                                // layoutParams was just set with matchParent, which is -1, so the
                                // width check is true and the plain Fresco controller branch is
                                // taken for every page.
                                val lpr = layoutParams
                                if (lpr == null || lpr.width <= 0 || item == null) {
                                    // setOldController lets Fresco reuse the view's previous
                                    // controller, and animated images play as soon as they load.
                                    controller = Fresco.newDraweeControllerBuilder()
                                            .setOldController(controller)
                                            .setUri(item)
                                            .setAutoPlayAnimations(true)
                                            .build()
                                } else {
                                    // without a fixed height, derive it from the aspect ratio
                                    val imageHeight = if (lpr.height > 0) lpr.height else (aspectRatio * width).toInt()
                                    setImageUrlWith(item, lpr.width, imageHeight)
                                }

                                // Any tap on an image acts as Back, which ends the activity.
                                setOnClickListener { ui.owner.onBackPressed() }
                            }
                        }
                    })

                    // Posted with a 20 ms delay on the container, so it runs after createView has
                    // returned and the layout is attached.
                    postDelayed({
                        // The index is applied before start() so the banner begins from the
                        // requested image.
                        bannerView.viewPager.currentItem = ui.owner.position
                        bannerView.start()
                    }, 20)
                }.lparams(matchParent, matchParent)
            }
        }
    }
}
