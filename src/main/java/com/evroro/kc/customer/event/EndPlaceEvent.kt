package com.evroro.kc.customer.event

// 终点地址变更事件
class EndPlaceEvent(
        val poiName: String,
        val address: String,
        val lat: Double,
        val lon: Double
)
