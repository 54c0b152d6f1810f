/*
 * Request data naming a user and an order; typeId defaults to -1 and the strings default to empty.
 */
package com.evroro.kc.customer.bean

data class PayOrderByAlipayAndWxReq(
    var userId: String = "",
    var orderNo: String = "",
    var typeId: Int = -1
)
