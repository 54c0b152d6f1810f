package com.evroro.kc.customer.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evroro.kc.customer.event.WeChatPayEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.WX_APP_ID
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat opens this activity with the pay answer. It passes the answer's errCode to PayActivity
 * as a WeChatPayEvent (0 paid, -2 cancelled, other values failed) and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        RxBus.send(WeChatPayEvent(resp.errCode))
        finish()
    }
}
