/*
 * Acts as a (CoroutineScope, View?) -> Unit function object, so it can be passed as a lambda;
 * calling it starts AddressesActivity behind UIM.checkUser().
 */
package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeAddressesClick(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // A false result skips the start call entirely.
        if(UIM.checkUser()) {
            AddressesActivity.start()
        }
    }
}
