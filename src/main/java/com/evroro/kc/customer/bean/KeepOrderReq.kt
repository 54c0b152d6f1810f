/*
 * Pairs an order number with an Int isKeep flag in one immutable value.
 */
package com.evroro.kc.customer.bean

data class KeepOrderReq(
        val orderNo: String,
        val isKeep: Int
)
