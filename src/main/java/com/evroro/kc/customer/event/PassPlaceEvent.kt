package com.evroro.kc.customer.event

// 途经地变更事件
class PassPlaceEvent(
        val poiName: String,
        val address: String,
        val lat: Double,
        val lon: Double
)
