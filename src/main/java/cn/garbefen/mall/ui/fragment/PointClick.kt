/*
 * Click handler that opens PointActivity only when UIM.checkUser() returns true; otherwise nothing
 * further happens.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.PointActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.pointClick(v: View?) {
    if (UIM.checkUser()) PointActivity.start()
}
