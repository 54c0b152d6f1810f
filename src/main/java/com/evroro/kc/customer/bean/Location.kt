/*
 * Carries lat and lng doubles alongside M and O as immutable values.
 */
package com.evroro.kc.customer.bean

data class Location(
        val M: Double,
        val O: Double,
        val lat: Double,
        val lng: Double
)
