package cn.garbefen.mall.ui.fragment

import android.view.View

import cn.garbefen.mall.ui.activity.HistoryActivity
import cn.garbefen.mall.util.UIM

import kotlinx.coroutines.experimental.CoroutineScope

class MeHistoryClickAlt(val title: String, val extra: String) : (CoroutineScope, View?) -> Unit {
    override fun invoke(scope: CoroutineScope, view: View?) {
        // Same behaviour as MeHistoryClick: HistoryActivity opens only when UIM.checkUser()
        // returns true.
        if(UIM.checkUser()) {
            HistoryActivity.start()
        }
    }
}
