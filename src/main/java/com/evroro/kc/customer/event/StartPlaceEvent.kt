package com.evroro.kc.customer.event

// 起点变更事件
class StartPlaceEvent(
        val poiName: String,
        val address: String,
        val lat: Double,
        val lon: Double
)
