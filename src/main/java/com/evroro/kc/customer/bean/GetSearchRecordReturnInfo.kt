/*
 * Holds one search record; only name and address allow null, and type is the single mutable field,
 * defaulting to -1.
 */
package com.evroro.kc.customer.bean

data class GetSearchRecordReturnInfo(
    val location: Location,
    val name: String?,
    val address: String?,
    var type: Int = -1,
    val typecode: String,
    val adcode:String,
    val id: String,
    val district: String
)
