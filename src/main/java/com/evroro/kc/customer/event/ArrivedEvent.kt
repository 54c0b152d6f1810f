package com.evroro.kc.customer.event

// 呼叫司机，司机是否已到达
class ArrivedEvent(
        val status: Int // -1为取消，1为到达
)
