/*
 * Runs the launch screen: it shows a full-screen animation, checks the app version and starts
 * background fetches of user info, areas and categories. A one-second timer is zipped with the
 * first SplashNextEvent from RxBus, so next() runs only once both the timer has elapsed and the
 * version check (or the update dialog) has posted that event. An InterceptSplashEvent (sent by the
 * back key) or a UserLoginStatusErrorEvent cancels the wait, which makes the activity finish. The
 * fetched categories are stored through HawkDelegate properties, and next() picks the intro or
 * main screen from the stored lastVersion.
 */
package cn.garbefen.mall.ui.activity

import android.content.Intent
import android.graphics.PointF
import android.os.Bundle

import cn.garbefen.mall.R
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.conf.version_name
import cn.garbefen.mall.model.Area
import cn.garbefen.mall.model.GoodsCategory
import cn.garbefen.mall.model.InterceptSplashEvent
import cn.garbefen.mall.model.OutCategory
import cn.garbefen.mall.model.SplashNextEvent
import cn.garbefen.mall.model.UserLoginStatusErrorEvent
import cn.garbefen.mall.model.VersionResp
import cn.garbefen.mall.util.HawkDelegate
import cn.garbefen.mall.util.L
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.onError
import cn.garbefen.mall.util.ext.saveAll
import cn.garbefen.mall.util.ext.unpack

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.browse
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.setContentView

class SplashActivity : BaseActivity() {

    companion object {
        /**
         * Starts from the global context rather than an activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is added.
         */
        fun start() {
            val ctx = cn.garbefen.mall.conf.globalContext
            val intent = Intent(ctx, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    private val ui = SplashLayout()
    /**
     * Values behind HawkDelegate are kept in Hawk storage, so the assignments in init() persist
     * the fetched categories.
     */
    private var goodsCategory: GoodsCategory? by HawkDelegate()
    private var outCategory: OutCategory? by HawkDelegate()
    private val lastVersion: Int? by HawkDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        init()
        if (UIM.isLoggedIn()) {
            MobclickAgent.onProfileSignIn(UIM.uid.toString())
        }
        if (UIM.isLoggedIn()) {
            // Refreshes the stored profile for a logged-in user; a failure is only logged and does
            // not block the launch flow.
            Apis.api.getUserInfo(UIM.uid)
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ UIM.login(it) }, { L.e(it) })
        }

        Observable.create<Int> { e ->
            e.onNext(1)
            e.onError(CancellationException())

            if (!e.isDisposed)
                e.onError(CancellationException())
        }
                .onErrorReturn { 1 }
                .onErrorReturn { 1 }
                .subscribe({ println("t: $it") }, { println(" e: $it") }, { println("c") })
    }

    private fun init() {
        // When the splash is not the root of its task, it closes at once and none of the launch
        // steps below are started.
        if (!isTaskRoot) {
            finish()
            return
        }
        //版本检查
        Apis.api.version()
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(RxBus.subject.ofType(InterceptSplashEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread()))
                .bindToLifecycle(this)
                .subscribe({ resp: VersionResp ->
                    if (version_name == resp.version_no) {
                        // An exact string match between the local version_name and the server's
                        // version_no counts as up to date.
                        notifyNext()
                    } else {
                        // On a forced update, both answers and errors only finish the activity.
                        // notifyNext() is never posted, so the app does not continue.
                        if (resp.force) {
                            // The forced-update dialog always ends in finish(); confirming first
                            // opens apk_url in a browser.
                            UiUtils.confirm(this, resp.update_content!!, "发现新版本")
                                    .subscribe({ b ->
                                        if (b) {
                                            browse(resp.apk_url!!)
                                        }
                                        finish()
                                    }, { finish() })
                        } else {
                            // For an optional update, notifyNext() runs whether the user confirms
                            // or declines.
                            UiUtils.confirm(this, resp.update_content!!, "发现新版本")
                                    .subscribe({ b ->
                                        if (b) {
                                            // Browsing is posted to the handler, so it runs after
                                            // notifyNext() below has already posted SplashNextEvent.
                                            cn.garbefen.mall.conf.globalContext.handler.postDelayed({
                                                browse(resp.apk_url!!)
                                            }, 10)
                                        }
                                        notifyNext()
                                    }, { finish() })
                        }
                    }
                }, { e ->
                    e.onError()
                    // A failed version request is passed to the onError extension and then closes
                    // the activity, so the timer never sees SplashNextEvent.
                    finish()
                })

        //启动页面至少1秒后跳转
        Single.timer(1, TimeUnit.SECONDS)
                .zipWith(RxBus.subject.ofType(SplashNextEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread()).firstOrError())
                .takeUntil(RxBus.subject.ofType(InterceptSplashEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread()).firstOrError())
                .takeUntil(RxBus.subject.ofType(UserLoginStatusErrorEvent::class.java)
                        .observeOn(AndroidSchedulers.mainThread()).firstOrError())
                .bindToLifecycle(this)
                .subscribe({ next() }, { finish() })

        //更新配置信息
        val count = Realm.getDefaultInstance().where(Area::class.java).count()
        L.d("area count: $count")
        // Areas are downloaded only when the Realm store holds none, for example on first launch;
        // later launches reuse the saved rows.
        if (count == 0L) {
            Apis.api.getAreas()
                    .subscribeOn(Schedulers.io())
                    .map { unpack(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        L.d(it)
                        // saveAll writes the downloaded areas into Realm, so the count check above
                        // finds them on the next launch.
                        it.saveAll()
                    }, { L.e(it) })
        }

        // Assigning goodsCategory writes the result through HawkDelegate; outCategory below is
        // stored the same way.
        Apis.api.goodsCategory()
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ goodsCategory = it }, { L.e(it) })

        Apis.api.outCategory()
                .subscribeOn(Schedulers.io())
                .map { unpack(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ outCategory = it }, { L.e(it) })
    }

    /**
     * 点击back时中断启动流程
     */
    override fun onBackPressed() {
        // super is not called, so back does not close the screen directly. The posted event makes
        // the Single-based takeUntil fail with CancellationException, and its error handler calls
        // finish().
        RxBus.post(InterceptSplashEvent())
    }

    /**
     * 版本检查通过后通知进入下一步
     */
    fun notifyNext() {
        // Feeds the zip in init(): for example, if the version check answers after 0.3 s, next()
        // runs at 1 s; if it answers after 2 s, next() runs at 2 s.
        RxBus.post(SplashNextEvent())
    }

    private fun next() {
        // Only a stored lastVersion of 2 leads straight to MainActivity; a null or any other value
        // shows IntroActivity first.
        if (lastVersion == null || lastVersion != 2) {
            IntroActivity.start()
        } else {
            MainActivity.start()
        }
        // Finishing after starting the next screen removes the splash from the back stack.
        finish()
    }

    /**
     * Builds the splash view in code with Anko: a match-parent SimpleDraweeView inside a
     * RelativeLayout that plays R.raw.intro_5 through a Fresco controller.
     */
    private class SplashLayout : AnkoComponent<SplashActivity> {
        override fun createView(ui: AnkoContext<SplashActivity>) = with(ui) {
            relativeLayout {
                ankoView({ SimpleDraweeView(it) }, theme = 0) {
                    hierarchy.setPlaceholderImage(R.mipmap.img_placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                    hierarchy.fadeDuration = 0
                    hierarchy.setPlaceholderImage(null)
                    hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
                    // With FOCUS_CROP, the crop keeps this point of the image in view:
                    // horizontally centred and about 38% down from the top.
                    hierarchy.setActualImageFocusPoint(PointF(0.5f, 0.38200003f))
                    // Passing the current controller to setOldController lets Fresco reuse it when
                    // it builds the new one, and setAutoPlayAnimations makes an animated resource
                    // start without a separate play call.
                    controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(controller)
                            .setUri(UriUtil.getUriForResourceId(R.raw.intro_5))
                            .setAutoPlayAnimations(true)
                            .build()
                }.lparams(width = matchParent, height = matchParent)
            }
        }
    }
}
