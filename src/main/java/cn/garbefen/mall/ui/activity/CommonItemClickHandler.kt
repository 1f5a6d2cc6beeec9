/*
 * Adapts a no-argument callback to a view-click function: invoke runs the callback and ignores the
 * view, title, extra and iv.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import android.widget.ImageView
import kotlin.jvm.internal.Ref

class CommonItemClickHandler(private val title: String, private val extra: String, private val iv: Ref.ObjectRef<ImageView?>, private val onClickListener: () -> Unit) {
    operator fun invoke(view: View?) {
        onClickListener()
    }
}
