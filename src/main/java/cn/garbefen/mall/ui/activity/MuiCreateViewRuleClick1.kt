/*
 * Singleton click listener that opens one fixed page in BrowserActivity on each click.
 */
package cn.garbefen.mall.ui.activity

import android.view.View

object MuiCreateViewRuleClick1 : View.OnClickListener
{
	override fun onClick(v: View?)
	{
		BrowserActivity.start("http://wap.shop.example/h5/cm/useRule")
	}
}
