package com.evroro.kc.customer.bean

/**
 *     desc   :取消订单
 */
data class CancelOrderReq(
    var userId: String, var orderNo: String
)
