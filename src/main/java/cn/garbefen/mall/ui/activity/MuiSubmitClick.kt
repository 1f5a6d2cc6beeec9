/*
 * Forwards each click to submit() on the owning OrderConfirmActivity, and the cast throws for any
 * other owner type.
 */
package cn.garbefen.mall.ui.activity

import android.view.View
import org.jetbrains.anko.AnkoContext

class MuiSubmitClick(private val mui: OrderConfirmActivity.MUI, private val context: AnkoContext<*>)
{
	fun onClick(v: View?)
	{
		(context.owner as OrderConfirmActivity).submit()
	}
}
