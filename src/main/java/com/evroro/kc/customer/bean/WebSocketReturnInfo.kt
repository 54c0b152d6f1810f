package com.evroro.kc.customer.bean

/**
 * 推送消息: status is the order's new status, orderNo the order it concerns.
 */
data class WebSocketReturnInfo(
        val status: Int,
        val orderNo: String
)
