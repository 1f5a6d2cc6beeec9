/*
 * Opens the ID card upload screen when certificationState is 0 or 3, and otherwise posts an event
 * selecting main fragment 3; nothing happens unless UIM.checkUser() returns true.
 */
package cn.garbefen.mall.ui.fragment

import cn.garbefen.mall.model.SelectedMainActivityFragmentEvent
import cn.garbefen.mall.ui.activity.UploadIDCardActivity
import cn.garbefen.mall.util.RxBus
import cn.garbefen.mall.util.UIM

private fun checkCertificationAndNavigate() {
    if (UIM.checkUser()) {
        when (UIM.certificationState) {
            0 -> UploadIDCardActivity.start()
            3 -> UploadIDCardActivity.start()
            else -> RxBus.post(SelectedMainActivityFragmentEvent(3))
        }
    }
}
