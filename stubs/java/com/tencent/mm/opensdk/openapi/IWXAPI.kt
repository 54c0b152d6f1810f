// Stand-in for WeChat OpenSDK's IWXAPI (com.tencent.mm.opensdk.openapi): billing can't be had here.
package com.tencent.mm.opensdk.openapi

import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseReq

interface IWXAPI {
    fun registerApp(appId: String?): Boolean

    fun sendReq(req: BaseReq?): Boolean

    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean
}
