/*
 * Request data with user, order number and pay password; every field has a default, and moneyType
 * starts at -1.
 */
package com.evroro.kc.customer.bean

data class PayKcOrderReq(
    var userId: String = "",
    var orderNo: String = "",
    var payPassword: String = "",
    var moneyType: Int = -1
)
