/*
 * Click handler that flips the exp flag on the shared MUI each time it runs.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import org.jetbrains.anko.AnkoContext

internal class ToggleExp(private val mui: GoodsDetailActivity.MUI, private val context: AnkoContext<*>) {
    operator fun invoke(view: View?) {
        mui.exp = !mui.exp
    }
}
