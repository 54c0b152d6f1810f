package com.evroro.kc.customer.bean

/**
 *     desc   :兑换优惠券
 */
data class ExchangeCouponsReq(var no: String, var userId: String)
