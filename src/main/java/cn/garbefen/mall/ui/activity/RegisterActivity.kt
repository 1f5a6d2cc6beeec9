/*
 * Sets up the registration screen as an Anko scroll view holding a single vertical column, which
 * currently has no children.
 */
package cn.garbefen.mall.ui.activity

import android.os.Bundle
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class RegisterActivity : BaseActivity() {
    /**
     * The component is built with the activity and inflated once in onCreate.
     */
    private val ui = MUI()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui.setContentView(this)
    }

    private class MUI : AnkoComponent<RegisterActivity> {
        override fun createView(ui: AnkoContext<RegisterActivity>) = ui.scrollView {
            // Lets the column stretch to the full screen height when its content is shorter.
            isFillViewport = true
            verticalLayout() {
            }.lparams(matchParent, wrapContent)
        }
    }
}
