package cn.garbefen.mall

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.garbefen.mall.model.User
import cn.garbefen.mall.stubserver.StubServer
import cn.garbefen.mall.util.UIM
import io.realm.Realm
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
        Realm.getDefaultInstance().executeTransaction { it.delete(User::class.java) }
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

    /** The texts shown under [v], in layout order. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** The first shown view under [v] whose text is [text]. */
    fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
