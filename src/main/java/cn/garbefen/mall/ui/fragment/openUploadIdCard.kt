/*
 * Starts the ID card upload screen, gated on UIM.checkUser(); when that returns false the call
 * starts nothing.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.UploadIDCardActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

suspend fun CoroutineScope.openUploadIdCard(view: View?, title: String, extra: String) {
    if (UIM.checkUser()) {
        UploadIDCardActivity.start()
    }
}
