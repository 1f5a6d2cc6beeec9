package cn.garbefen.mall

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import cn.garbefen.mall.ui.activity.IntroActivity
import org.junit.Test
import org.robolectric.annotation.Config
import java.io.File

/**
 * The app's start on its host here, Robolectric (the README's start command; not one of the tests):
 * the stub server, then the Application and the manifest's launcher intent, and each screen the app
 * starts after it, as Android would, until it asks for no more. The intro waits for a tap on its
 * last page, which the start gives as a first-time user would. It prints the texts of the screen it
 * reached and, with native graphics (x86_64), writes it to target/start.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start : AppTest() {

    @Test
    fun start() {
        println("stub server at ${server.baseUrl}")
        var screen: Activity = launch()
        while (true) {
            if (screen is IntroActivity) {
                val pager = screen.findViewById<ViewPager>(R.id.view_pager)
                pager.currentItem = pager.adapter!!.count - 1
                settle(300)
                val last = screen.supportFragmentManager.fragments.first { it.arguments?.getInt("position") == pager.currentItem }
                (last.view as ViewGroup).getChildAt(0).performClick()
            }
            screen = try { next(4000) } catch (e: AssertionError) { break }
            println("screen: ${screen.javaClass.simpleName}")
        }
        settle(2000)
        println("texts: " + texts(screen).filter { it.isNotBlank() })
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("no PNG: native graphics are off (Robolectric has them on x86_64 only)")
            return
        }
        val root: View = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${png.absolutePath}")
    }
}
