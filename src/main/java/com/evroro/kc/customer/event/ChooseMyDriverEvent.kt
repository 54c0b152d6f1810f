package com.evroro.kc.customer.event

// 选择我的司机或我的司机梯队
class ChooseMyDriverEvent(
        val type: Int, // 0--我的司机 1--我的司机梯队
        val driverList: List<String>
)
