package com.evroro.kc.customer.event

// 关闭留车页
class CloseStayCarEvent(
        val orderNo: String
)
