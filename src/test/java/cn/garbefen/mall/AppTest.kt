package cn.garbefen.mall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import cn.garbefen.mall.api.Apis
import cn.garbefen.mall.model.LoginWithCaptchaParams
import cn.garbefen.mall.model.SendCaptchaParams
import cn.garbefen.mall.model.User
import cn.garbefen.mall.stubserver.StubServer
import cn.garbefen.mall.ui.component.AbsAnkoComponent
import cn.garbefen.mall.util.UIM
import cn.garbefen.mall.util.ext.unpack
import com.facebook.drawee.view.SimpleDraweeView
import com.jude.easyrecyclerview.EasyRecyclerView
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
import io.realm.Realm
import org.jetbrains.anko.AnkoContext
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What the job tests share: the stub server on a free port with the app's base URL pointed at it, a
 * logged-out app, and a way to let the app's Rx work (io threads, then the main looper) finish.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: StubServer by lazy {
            StubServer().start().also { System.setProperty("mall.baseUrl", it.baseUrl) }
        }
    }

    @Before
    fun startServerAndLogOut() {
        server.reset()
        UIM.user = null
        UIM.certificationState = null
        Realm.getDefaultInstance().executeTransaction { it.delete(User::class.java) }
    }

    /** Logs [phone] in as the app does after its login screen: captcha, login, UIM.login. The seeded
     *  demo user 13800000000 has balance, deposit, points, addresses, liked goods and orders. */
    fun logIn(phone: String = "13800000000") {
        Apis.api.sendCaptcha(SendCaptchaParams(phone)).blockingFirst()
        UIM.login(unpack(Apis.api.loginWithCaptcha(LoginWithCaptchaParams(phone, server.captchaOf(phone)!!)).blockingFirst()))
    }

    /** Runs the main looper, its clock included, until [done] holds or [ms] have passed; true if it held. */
    fun settle(ms: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(15)
        }
        return done()
    }

    /** Starts the activity of [intent] as Android would: created, started, resumed. */
    fun <T : Activity> open(intent: Intent, ms: Long = 300): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().also { opened += it }.get().also { settle(ms) }
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Stops [a] as Android does when another screen covers it; Robolectric leaves that to the test. */
    fun stop(a: Activity) = opened.first { it.get() === a }.pause().stop()

    /** Recreates [a] as Android does on a rotation, its state saved and restored; the new instance. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(a: T): T = opened.first { it.get() === a }.recreate().get().also { settle(300) } as T

    /** Screens left open would go on hearing the app's static RxBus in the next test. */
    @After
    fun closeScreens() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** The app as its launcher starts it: the manifest's launcher intent. */
    fun <T : Activity> launch(): T = open(RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!)

    /** Opens the next activity the app asked to start, waiting for the request up to [ms]. */
    fun <T : Activity> next(ms: Long = 5000): T {
        var intent: Intent? = null
        settle(ms) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return open(intent ?: throw AssertionError("no activity was started"))
    }

    /** [v] and every view under it, in layout order. */
    fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The views of [type] at or under [v], in layout order. */
    fun <T : View> all(v: View, type: Class<T>): List<T> = views(v).filterIsInstance(type)

    /** The texts shown under [v], in layout order. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** The items an EasyRecyclerView's adapter holds. */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(rv: EasyRecyclerView): List<T> = RecyclerArrayAdapter::class.java.getDeclaredField("mObjects")
            .apply { isAccessible = true }.get(rv.adapter) as List<T>

    /** Builds [ui] as a list row is built, in [context]: the row's view. */
    fun row(ui: AbsAnkoComponent<*>, context: Context = RuntimeEnvironment.getApplication()): View =
            ui.createView(AnkoContext.create(context, FrameLayout(context)))

    /** Builds [ui] as a list row is built, binds [item] and gives the size ("WxH") its first image was
     *  asked for at, or null when it was asked for at its own size. */
    fun <T> imageSizeAskedBy(ui: AbsAnkoComponent<T>, item: T): String? {
        val row = row(ui)
        ui.data = item
        return Regex("resizeOptions=(\\d+x\\d+)").find(all(row, SimpleDraweeView::class.java).first().controller.toString())?.groupValues?.get(1)
    }

    /** The first shown view under [v] whose text is [text]. */
    fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
