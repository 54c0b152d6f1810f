/*
 * Immutable record where startFee, beyondFare and totalPrice are Long, the two distances Double,
 * and distance a String.
 */
package com.evroro.kc.customer.bean

data class GetOrderPriceInfoBeforeSubmitReturnInfo(val startFee:Long ,val beyondFare:Long ,
                                                   val totalPrice:Long ,val startDistance:Double,
                                                   val beyondDistance:Double,val distance:String)
