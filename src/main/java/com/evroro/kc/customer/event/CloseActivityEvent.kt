package com.evroro.kc.customer.event

// 关闭Activity
class CloseActivityEvent(
        val className: String // 需要关闭的Activity名
)
