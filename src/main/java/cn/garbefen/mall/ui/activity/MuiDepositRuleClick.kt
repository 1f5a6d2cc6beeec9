/*
 * Shows the content lines of the order preview's first deposit rule in a notification dialog when
 * clicked.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import cn.garbefen.mall.ui.fragment.NotifyDialogFragment
import org.jetbrains.anko.AnkoContext

class MuiDepositRuleClick(private val mui: OrderConfirmActivity.MUI, private val context: AnkoContext<*>)
{
	fun onClick(v: View?)
	{
		// A missing preview, a missing or empty rule list, or missing content yields null, and
		// then no dialog appears.
		val noticeContent = mui.orderPreview?.depositRule?.firstOrNull()?.content
		noticeContent?.let {
			// The cast throws if the owner is not an OrderConfirmActivity.
			NotifyDialogFragment.newInstance(it.toTypedArray()).show((context.owner as OrderConfirmActivity).supportFragmentManager, "notify")
		}
	}
}
