/*
 * Opens the settings screen on click, but only when UIM.checkUser() returns true; a false result
 * leaves the screen as it is.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.SettingsActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MeFragmentSettingsAction(private val title: String, private val extra: String) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            SettingsActivity.start()
        }
    }
}
