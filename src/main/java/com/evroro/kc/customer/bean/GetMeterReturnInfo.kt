/*
 * Immutable record of six String fields, all required and none nullable.
 */
package com.evroro.kc.customer.bean

data class GetMeterReturnInfo(val name:String, val high:String,
                              val load:String, val volume:String,
                              val length:String, val width:String)
