/*
 * Suspending click handler that forwards a tap to headImg() on the UserInfoEditorActivity that
 * owns the Anko context.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import kotlinx.coroutines.experimental.CoroutineScope

import org.jetbrains.anko.AnkoContext

class HeadImgClickHandler(private val context: AnkoContext<*>, private val mui: UserInfoEditorActivity.MUI) :
        suspend CoroutineScope.(View?) -> Unit {
    /**
     * The cast throws ClassCastException if the owner is any other type.
     */
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        (context.owner as UserInfoEditorActivity).headImg()
    }

}
