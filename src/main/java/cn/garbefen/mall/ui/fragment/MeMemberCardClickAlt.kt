/*
 * Click handler that opens BrowserActivity on the member-card URL constant, but only when
 * UIM.checkUser() returns true; scope and view are ignored.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.conf.URL_会员卡展示
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MeMemberCardClickAlt : (CoroutineScope, View?) -> Unit {

    /**
     * 会员卡。
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            BrowserActivity.start(URL_会员卡展示)
        }
    }
}
