/*
 * Handles toolbar menu taps on the home fragment. The QR code item starts ScannerActivity for a
 * result, and the search item opens SearchActivity. The customer service item dials a fixed
 * number, asking for confirmation first when the host is a BaseActivity. The fragment supplies the
 * host activity and starts the dial intent, while the Anko context supplies the Context for the
 * scanner intent.
 */
package cn.garbefen.mall.ui.fragment

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import cn.garbefen.mall.R
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.ui.activity.ScannerActivity
import cn.garbefen.mall.ui.activity.SearchActivity
import cn.garbefen.mall.util.UiUtils
import cn.garbefen.mall.util.ext.ss
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class ToolbarMenuListener(private val fragment: HomeHomeNewFragment,
                                  private val context: AnkoContext<HomeHomeNewFragment>) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            // If the fragment has no activity, nothing starts; the result returns to that activity
            // with request code 0.
            R.id.action_qrcode -> fragment.act?.startActivityForResult(
                    AnkoInternals.createIntent(context.ctx, ScannerActivity::class.java, arrayOf()), 0)
            R.id.action_cs -> {
                // The safe cast yields null for a missing activity or a non-BaseActivity host, so
                // the dialer then opens without confirmation.
                val activity = (fragment.act as? BaseActivity)

                if (activity != null) {
                    UiUtils.confirm(activity, "拨打客服电话：4000-123-456")
                            .observeOn(AndroidSchedulers.mainThread())
                            .ss { b ->
                                if (b) {
                                    // Dialing starts only when the confirmation emits true,
                                    // handled on the main thread.
                                    fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456")))
                                }
                            }
                } else
                    fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456")))
            }
            R.id.action_search -> SearchActivity.start()
        }
        // Returning false tells the toolbar the click was not consumed, for every item.
        return false
    }

}
