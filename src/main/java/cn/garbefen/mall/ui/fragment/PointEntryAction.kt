/*
 * Click action that opens PointActivity, but only when UIM.checkUser() returns true; on false the
 * click has no effect.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.PointActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class PointEntryAction : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) PointActivity.start()
    }
}
