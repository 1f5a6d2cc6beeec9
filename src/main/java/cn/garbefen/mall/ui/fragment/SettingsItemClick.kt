/*
 * Click handler, callable as a (CoroutineScope, View?) function, that starts SettingsActivity.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.SettingsActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

internal class SettingsItemClick(private val title: String, private val extra: String):
    Function2<CoroutineScope, View?, Unit> {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Starts it only when UIM.checkUser() returns true; otherwise the click has no effect
        // here.
        if (UIM.checkUser())
            SettingsActivity.start()
    }
}
