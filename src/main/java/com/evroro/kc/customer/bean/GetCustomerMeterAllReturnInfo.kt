/*
 * Holds one named entry's size fields as strings and three pairs of start and beyond fares as
 * Long; volume, length and width may be null.
 */
package com.evroro.kc.customer.bean

data class GetCustomerMeterAllReturnInfo(
        val name: String,
        val high: String,
        val load: String,
        val volume: String?,
        val length: String?,
        val width: String?,
        val size: String,
        val startDistance: String,
        val beyondFare: Long,
        val startFare: Long,
        val hikingBeyondFare: Long,
        val hikingStartFare: Long,
        val urgentBeyondFare: Long,
        val urgentStartFare: Long,
        val id: Int
)
