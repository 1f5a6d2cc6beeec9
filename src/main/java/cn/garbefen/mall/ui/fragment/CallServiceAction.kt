/*
 * Opens the phone dialer on the customer service number from the Me screen. It asks the user to
 * confirm first when the fragment's activity is a BaseActivity, and dials straight away otherwise.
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
import org.jetbrains.anko.AnkoContext

class CallServiceAction(
    private val ui: MeFragment.MeFragmentUI,
    private val context: AnkoContext<*>
) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        // Ask for confirmation first when the host activity can show a dialog
        (ui.fragment.act as? BaseActivity)?.let { activity ->
            UiUtils.confirm(activity, "拨打客服电话：4000-000-000").observeOn(AndroidSchedulers.mainThread()).ss({
                // The confirm stream emits the user's choice, and only true opens the dialer, so
                // cancelling does nothing.
                if (it) {
                    ui.fragment.startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:4000000000")
                        )
                    )
                }
            })
        } ?: run {
            // Reached when the cast gives null, so the dialer opens without asking.
            ui.fragment.startActivity(
                Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:4000000000")
                )
            )
        }
    }
}
