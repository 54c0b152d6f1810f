/*
 * Immutable price record tied to an orderNo, with Long amounts, Double distances and an Int
 * mainCarId.
 */
package com.evroro.kc.customer.bean

/**
 * Data class equality compares all eleven fields, so the same orderNo with different amounts gives
 * unequal objects.
 */
data class GetPriceDetailReturnInfo(val orderNo:String,
                                    val startPrice:Long,
                                    val beyondPrice:Long,
                                    val additionalPrice:Long,
                                    val distance:Double,
                                    val mainCarId:Int,
                                    val mainCarName:String,
                                    val totalPrice:Long,
                                    val beyondDistance:Double,
                                    val fee:Long,
                                    val rewardMoney:Long)
