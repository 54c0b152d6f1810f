// Stand-in for WeChat OpenSDK's WXAPIFactory (com.tencent.mm.opensdk.openapi): billing can't be had
// here. sendReq answers unpaid: it starts the app's <package>.wxapi.WXPayEntryActivity with the
// answer in its extras, as WeChat would, and handleIntent there hands errCode -2 (user cancelled),
// or 0 when a test set BillingStub.paid, to the handler's onResp.
package com.tencent.mm.opensdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import billing.BillingStub
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

object WXAPIFactory {
    private const val KEY_TYPE = "_wxapi_command_type"
    private const val KEY_ERR_CODE = "_wxapi_baseresp_errcode"
    private const val KEY_ERR_STR = "_wxapi_baseresp_errstr"

    @Suppress("UNUSED_PARAMETER")
    fun createWXAPI(context: Context, appId: String?, checkSignature: Boolean = false): IWXAPI = object : IWXAPI {
        override fun registerApp(appId: String?) = true

        override fun sendReq(req: BaseReq?): Boolean {
            if (req == null) return false
            val intent = Intent().setClassName(context, context.packageName + ".wxapi.WXPayEntryActivity")
                    .putExtra(KEY_TYPE, req.type)
                    .putExtra(KEY_ERR_CODE, if (BillingStub.paid) 0 else -2)
                    .putExtra(KEY_ERR_STR, if (BillingStub.paid) null else "用户取消")
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }

        override fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
            if (intent == null || handler == null || !intent.hasExtra(KEY_ERR_CODE)) return false
            handler.onResp(BaseResp(intent.getIntExtra(KEY_TYPE, 0), intent.getIntExtra(KEY_ERR_CODE, 0),
                    intent.getStringExtra(KEY_ERR_STR)))
            return true
        }
    }
}
