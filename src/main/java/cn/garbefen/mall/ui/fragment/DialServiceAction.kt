/*
 * Click action that opens the phone dialer with the service number filled in, first asking for
 * confirmation when the fragment's host is a BaseActivity.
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

class DialServiceAction(private val title: String, private val extra: String, private val ui: MeFragmentBak.MeFragmentUI): suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        (ui.fragment.act as? BaseActivity)?.let {
            // The confirmation result is handled on the main thread, so startActivity runs there,
            // and the dialer opens only when the result is true.
            UiUtils.confirm(it, "拨打客服电话：400-555-0199")
                    .observeOn(AndroidSchedulers.mainThread())
                    .ss(onNext = {
                        if (it) {
                            ui.fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550199")))
                        }
                    })
        } ?: {
            // Runs when the let chain yields null, for example when the host is not a
            // BaseActivity; the trailing () calls this lambda at once, so the dialer opens without
            // asking.
            ui.fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550199")))
        }()
    }
}
