/*
 * Bundles the data for submitting an order: start, end and waypoint places and coordinates, car,
 * customer, coupon and extra needs. Every property has a default, so a bare constructor call gives
 * a complete object that callers fill in field by field.
 */
package com.evroro.kc.customer.bean

/**
 * Equality, hashCode and copy cover every property, and all of them are var. Changing a field
 * after the object is stored in a hash set or map alters its hash.
 */
data class SubmitOrderReq(
    var userId: String = "",
    var startLatitude: Double = 0.0,
    var startLongitude: Double = 0.0,
    var mainCarId: Int = -1,
    var endLatitude: Double = 0.0,
    var endLongitude: Double = 0.0,
    var appointmentTime: Long? = null,
    var startPlace: String = "",
    var endPlace: String = "",
    var couponsNo: String = "",//优惠券
    var talkMsg: String? = "",
    var remark: String? = "",//备注
    var orderType: Int = -1,
    var customerName: String = "",
    var customerMobilephone: String? = null,
    var preference: Int = -1,
    var startInfoPlace: String = "",
    var endInfoPlace: String = "",

    var additionMoney: Long = 0L,
    var additionalNeeds: MutableList<Int> = mutableListOf<Int>(),
    var myCarType: Int = 0,
    var myCarUserList: MutableList<String>? = null,

    var waypointPlace: String = "",
    var waypointInfoPlace: String = "",
    var waypointLatitude: Double = 0.0,
    var waypointLongitude: Double = 0.0
)
