/*
 * Hosts intro pages in a ViewPager and moves on once an IntroFinishEvent is published on RxBus.
 * When that happens, next() sets lastVersion to 2, opens MainActivity and finishes this screen.
 * The event is delivered on the main thread, and the subscription is tied to the activity
 * lifecycle.
 */
package cn.garbefen.mall.ui.activity

import android.os.Bundle
import cn.garbefen.mall.R
import cn.garbefen.mall.conf.globalContext
import cn.garbefen.mall.model.IntroFinishEvent
import cn.garbefen.mall.ui.adapter.IntroPagerAdapter
import cn.garbefen.mall.util.HawkDelegate
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.ext.ss
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.verticalLayout

class IntroActivity : BaseActivity() {

    /**
     * Created with the activity; its views are built in onCreate.
     */
    private val ui = MUI()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
        // Applied after setContentView, once the window's decor view exists.
        window.decorView.systemUiVisibility = 4871

        // Because this is bound in onCreate, bindToLifecycle ends the stream at onDestroy.
        RxBus.subject.ofType(IntroFinishEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .ss { next() }
    }

    /**
     * Nullable, so it reads as null until a value has been stored.
     */
    private var lastVersion: Int? by HawkDelegate()

    /**
     * The version is written before MainActivity is launched and this activity finishes.
     */
    private fun next() {
        lastVersion = 2
        MainActivity.start()
        finish()
    }

    private class MUI : AnkoComponent<IntroActivity> {
        override fun createView(ui: AnkoContext<IntroActivity>) = with(ui) {
            verticalLayout {
                viewPager {
                    // The adapter is given the FragmentManager, and fragments are placed in a
                    // container by its view id, so the pager needs a fixed id.
                    id = R.id.view_pager
                    adapter = IntroPagerAdapter(owner.supportFragmentManager)
                }
            }
        }
    }

    companion object {
        fun start() = globalContext.startActivity(globalContext.intentFor<IntroActivity>().newTask())
    }
}
