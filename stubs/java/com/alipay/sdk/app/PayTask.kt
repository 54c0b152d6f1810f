// Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask): billing can't be had here, so payV2
// answers unpaid (user cancelled, resultStatus 6001) unless a test set BillingStub.paid.
package com.alipay.sdk.app

import android.app.Activity
import billing.BillingStub

@Suppress("UNUSED_PARAMETER")
class PayTask(activity: Activity) {
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> =
            if (BillingStub.paid) {
                mapOf("resultStatus" to "9000", "result" to "", "memo" to "")
            } else {
                mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
            }
}
