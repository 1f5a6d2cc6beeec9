/*
 * Singleton click listener whose handler ignores every click and does nothing.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

object MuiCreateViewNoOpClick2 : View.OnClickListener
{
	override fun onClick(v: View?)
	{
	}
}
