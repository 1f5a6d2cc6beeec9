/*
 * Click handler that flips the expReturn flag on the shared GoodsDetailActivity.MUI on each click.
 * It does not read the view, title, extra, iv or context.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import android.widget.ImageView
import org.jetbrains.anko.AnkoContext
import kotlin.jvm.internal.Ref

class ToggleExpReturn(private val title: String, private val extra: String, private val iv: Ref.ObjectRef<ImageView?>, private val mui: GoodsDetailActivity.MUI, private val context: AnkoContext<*>) {
    operator fun invoke(view: View?) {
        mui.expReturn = !mui.expReturn
    }
}
