package cn.garbefen.mall

import android.app.Application
import android.os.Handler
import android.os.Looper

import cn.garbefen.mall.conf.globalContext

import com.facebook.drawee.backends.pipeline.Fresco
import com.orhanobut.hawk.Hawk
import com.umeng.analytics.MobclickAgent

import io.realm.Realm

/**
 * The application: the global context, the local store, preferences, images and analytics are set
 * up here before any screen runs.
 */
open class App : Application() {

    /** Posts work to the main thread. */
    val handler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        globalContext = this
        Realm.init(this)
        Hawk.init(this).build()
        Fresco.initialize(this)
        MobclickAgent.startWithConfigure(MobclickAgent.UMAnalyticsConfig(this, UMENG_APPKEY, "official"))
    }

    companion object {
        private const val UMENG_APPKEY = "000000000000000000000000"
    }
}
