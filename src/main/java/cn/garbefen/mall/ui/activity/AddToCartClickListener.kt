/*
 * Click listener that ignores the clicked view and calls addToCart on the GoodsDetailActivity that
 * owns the Anko context.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import org.jetbrains.anko.AnkoContext

internal class AddToCartClickListener(private val mui: GoodsDetailActivity.MUI, private val context: AnkoContext<*>) : View.OnClickListener {
    override fun onClick(it: View?) {
        (context.owner as GoodsDetailActivity).addToCart()
    }

}
