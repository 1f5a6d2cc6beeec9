/*
 * Click handler that shows the rent-day-limit content from the shared MUI data in a notify dialog
 * on the owning activity.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import cn.garbefen.mall.ui.fragment.NotifyDialogFragment
import org.jetbrains.anko.AnkoContext

internal class ShowRentDayLimitDialog(private val mui: GoodsDetailActivity.MUI, private val context: AnkoContext<*>) {
    operator fun invoke(view: View?) {
        // A null anywhere from data to content skips the dialog.
        mui.data?.detail?.rentDayLimit?.content?.let {
            NotifyDialogFragment.newInstance(it).show((context.owner as GoodsDetailActivity).supportFragmentManager, "notify")
        }
    }
}
