/*
 * Non-suspending click listener that calls submit() on the UserInfoEditorActivity owning the Anko
 * context.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import org.jetbrains.anko.AnkoContext

class SubmitClickListener(private val context: AnkoContext<*>, private val mui: UserInfoEditorActivity.MUI) :
        (View) -> Unit {
    override fun invoke(view: View) {
        (context.owner as UserInfoEditorActivity).submit()
    }
}
