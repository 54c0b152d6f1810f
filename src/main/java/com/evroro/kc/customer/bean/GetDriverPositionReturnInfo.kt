/*
 * Holds start and driver coordinates plus scope time, distance and total time; every field is
 * non-null.
 */
package com.evroro.kc.customer.bean

data class GetDriverPositionReturnInfo (
        val startLatitude: Double,
        val driverLatitude: Double,
        val startLongitude: Double,
        val driverLongitude: Double,
        val scopeTime: Long,
        val scopeDistance : Double,
        val scopeTotalTime: Long
)
