package com.evroro.kc.customer.event

// 输入备注后，点击完成
class InputRemarkDoneEvent(
        val string: String
)
