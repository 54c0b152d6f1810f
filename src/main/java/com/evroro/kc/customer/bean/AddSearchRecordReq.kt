/*
 * Holds a search-record request; only userId is required, and every other field has a default
 * value.
 */
package com.evroro.kc.customer.bean

data class AddSearchRecordReq(
        val userId: String,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var O: Double = 0.0,
        var M: Double = 0.0,
        var place: String = "",
        var placeInfo: String = "",
        var type: Int = -1,
        val typecode: String = "",
        val adcode: String = "",
        val id: String = "",
        val district: String = ""
)
