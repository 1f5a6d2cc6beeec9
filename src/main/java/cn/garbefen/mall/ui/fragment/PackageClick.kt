/*
 * Handles a click by opening the package screen, provided UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.PackageActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

internal class PackageClick {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // When the check fails, the click is ignored.
        if (UIM.checkUser()) {
            PackageActivity.start()
        }
    }

}
