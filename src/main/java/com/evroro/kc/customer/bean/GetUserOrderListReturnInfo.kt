/*
 * Holds one order as a plain value: start, end and waypoint places with coordinates kept as
 * strings, prices as Long, and customer contact fields.
 */
package com.evroro.kc.customer.bean

/**
 * Only the two money fields and four waypoint fields are var, so they can change after
 * construction; the money fields default to 0, but the waypoint fields have no default and must
 * always be passed, possibly as null.
 */
data class GetUserOrderListReturnInfo(
    val orderNo: String,
    val createTime: Long,
    val startPlace: String,
    val endPlace: String,
    val mainCarId: Int,
    val totalPrice: Long,
    val mainCarName: String,
    val orderType: Int,
    val remark: String?,
    val startInfoPlace: String,
    val endInfoPlace: String,
    val status: Int,
    val endLatitude: String,
    val endLongitude: String,
    val isEvaluate: Int,
    val additionalNeeds: List<String>,
    val startLatitude: String,
    val startLongitude: String,
    val customerName: String,
    val customerTel: String,
    val additionalNeed: Int,
    val preference: Int,
    val sendStreet: String?,
    val receiveStreet: String?,
    val sendMobilePhone: String?,

    var additionMoney: Long = 0,
    var rewardMoney: Long = 0,//打赏金额
    var waypointPlace: String?,
    var waypointInfoPlace: String?,
    var waypointLatitude: String?,
    var waypointLongitude: String?
)
