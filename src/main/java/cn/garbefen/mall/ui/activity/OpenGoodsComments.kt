/*
 * Click handler that opens the comments screen for the gid of the GoodsDetailActivity that owns
 * the context.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import org.jetbrains.anko.AnkoContext

internal class OpenGoodsComments(private val mui: GoodsDetailActivity.MUI, private val context: AnkoContext<*>) {
    operator fun invoke(view: View?) {
        GoodsCommentsActivity.start((context.owner as GoodsDetailActivity).gid)
    }
}
