package com.evroro.kc.customer.bean

/**
 * 我的车队 车辆列表
 * */
data class GetMyCarReturnInfo(
                              val driverId: String,
                              val driverName: String,
                              val userId:String,
                              val carPlate: String,
                              var isCheck:Boolean=false
)
