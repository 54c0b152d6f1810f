// Stand-in for WeChat OpenSDK's PayReq (com.tencent.mm.opensdk.modelpay): billing can't be had here.
package com.tencent.mm.opensdk.modelpay

import com.tencent.mm.opensdk.modelbase.BaseReq

class PayReq : BaseReq() {
    var appId: String? = null
    var partnerId: String? = null
    var prepayId: String? = null
    var nonceStr: String? = null
    var timeStamp: String? = null
    var packageValue: String? = null
    var sign: String? = null

    // WeChat's command type for a payment.
    override val type = 5
}
