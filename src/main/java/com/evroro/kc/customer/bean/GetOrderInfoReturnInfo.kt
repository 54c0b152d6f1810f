/*
 * Carries the details of one order in a data class, so equality, hashing, copy and toString all
 * come from every constructor property, including the mutable ones.
 */
package com.evroro.kc.customer.bean

/**
 * isPay defaults to 0, but the next parameter, driverId, has no default, so a positional call must
 * still pass isPay; it falls back to 0 only when later arguments are given by name. The waypoint
 * fields are nullable but have no defaults, so every caller must pass them, even if only as null.
 */
data class GetOrderInfoReturnInfo(val orderNo: String, val createTime: Long, val startPlace: String, val endPlace: String,
                                  val mainCarId: Int, val orderType: Int, val totalPrice: Long, val mainCarName: String, val remark: String?,
                                  val status: Int, val additionalNeed: Int, val isEvaluate: Int,
                                  val driverName: String?, val driverMobilephone: String?, val startLatitude: String, val endLatitude: String,
                                  val startLongitude: String, val endLongitude: String, val startInfoPlace: String, val endInfoPlace: String,
                                  val appointmentTime: Long, val distance: Double, val distanceByDriver: String?, val carPlate: String?,
                                  val customerName: String?, val customerMobilephone: String, val preference: Int, val additionalNeeds: List<String>,
                                  val sendStreet: String?, val receiveStreet: String?, val sendMobilePhone: String?, val talkMsg: String?,
                                  var isPay: Int = 0, val driverId: String?, var additionMoney: Long = 0, var rewardMoney: Long = 0,
                                  var waypointPlace: String?, var waypointInfoPlace: String?, var waypointLatitude: String?, var waypointLongitude: String?)
