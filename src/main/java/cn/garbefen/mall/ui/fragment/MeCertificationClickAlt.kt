/*
 * Click handler that ignores its scope and view and, only after UIM.checkUser() returns true,
 * opens UploadIDCardActivity based on UIM.certificationState.
 */
package cn.garbefen.mall.ui.fragment

import android.view.View
import cn.garbefen.mall.ui.activity.UploadIDCardActivity
import cn.garbefen.mall.util.UIM
import kotlinx.coroutines.experimental.CoroutineScope

class MeCertificationClickAlt : (CoroutineScope, View?) -> Unit {

    /**
     * 身份认证。
     */
    override operator fun invoke(scope: CoroutineScope, view: View?) {
        if (UIM.checkUser()) {
            // States 0 and 3 both open the upload screen; other values do nothing.
            if (UIM.certificationState == 0) {
                // 跳转到上传身份证界面
                UploadIDCardActivity.start()
            } else if (UIM.certificationState == 3) {
                UploadIDCardActivity.start()
            }
        }
    }
}
