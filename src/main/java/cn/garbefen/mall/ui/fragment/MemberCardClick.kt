/*
 * Click handler that opens BrowserActivity on URL_会员卡展示 only when UIM.checkUser() returns true;
 * otherwise nothing further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.conf.URL_会员卡展示
import cn.garbefen.mall.ui.activity.BrowserActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.memberCardClick(v: View?) {
    if (UIM.checkUser()) BrowserActivity.start(URL_会员卡展示)
}
