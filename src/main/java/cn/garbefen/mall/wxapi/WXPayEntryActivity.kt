package cn.garbefen.mall.wxapi

import android.content.Intent
import android.os.Bundle

import cn.garbefen.mall.model.PaymentResultEvent
import cn.garbefen.mall.ui.activity.BaseActivity
import cn.garbefen.mall.util.RxBus

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat starts this screen (by this exact name) with the answer to a pay request; the screens
 * that asked wait for the PaymentResultEvent.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The answer is handed to onResp at once, inside handleIntent.
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
        finish()
    }

    /** singleTop: a second answer may reach this screen while it is still on top. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.post(PaymentResultEvent(resp.errCode == 0))
        }
    }
}
