package com.evroro.kc.customer.event

// 捎句话
class TakeSomeMsgEvent(
        val string: String
)
