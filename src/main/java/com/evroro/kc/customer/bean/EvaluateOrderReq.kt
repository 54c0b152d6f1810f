package com.evroro.kc.customer.bean

/**
 *     desc   :评价用车
 */
data class EvaluateOrderReq(var userId: String, var orderNo: String, var star: Int)
