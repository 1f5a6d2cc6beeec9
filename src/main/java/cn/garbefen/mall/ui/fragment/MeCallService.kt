/*
 * Dials a fixed service number through the phone dialer. When the fragment's act is a
 * BaseActivity, it first shows a UiUtils.confirm dialog and dials only when the dialog emits true,
 * handled on the main thread. Otherwise it dials straight away.
 */
package cn.garbefen.mall.ui.fragment

import android.content.Intent
import android.net.Uri
import android.view.View

import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.ss

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.experimental.CoroutineScope

class MeCallService constructor(private val title: String,
                                private val extra: String,
                                private val ui: MeFragment.MeFragmentUI) {

    operator fun invoke(scope: CoroutineScope, view: View?) {
        (ui.fragment.act as? BaseActivity)?.let { act ->
            UiUtils.confirm(act, "拨打客服电话：4000-000-000").observeOn(AndroidSchedulers.mainThread())
                    .ss {
                        // ACTION_DIAL only fills in the dialer, and the user still places the
                        // call.
                        if (it) ui.fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")))
                    }
        } ?: kotlin.run {
            // This fallback runs when act is not a BaseActivity and dials with no confirmation.
            ui.fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")))
        }
    }
}
