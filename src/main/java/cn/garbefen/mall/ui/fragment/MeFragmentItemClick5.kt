package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.AddressesActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeFragmentItemClick5(val title: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // AddressesActivity opens only if UIM.checkUser() returns true; otherwise the click is
        // silently ignored.
        if(UIM.checkUser()) {
            val launcher = AddressesActivity
            launcher.start()
        }
    }
}
