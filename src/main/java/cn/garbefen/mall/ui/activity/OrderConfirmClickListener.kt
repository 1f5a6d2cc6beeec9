/*
 * Click listener that hands off to the owning GoodsDetailActivity's toOrderConfirm, whichever view
 * was tapped.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

import org.jetbrains.anko.AnkoContext

internal class OrderConfirmClickListener(
    private val ankoContext: AnkoContext<GoodsDetailActivity>, private val mui: GoodsDetailActivity.MUI
) : View.OnClickListener {
    override fun onClick(view: View?) {
        ankoContext.owner.toOrderConfirm()
    }

}
