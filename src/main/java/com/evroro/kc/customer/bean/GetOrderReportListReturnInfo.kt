/*
 * Immutable question-and-answer entry with a Long createTime; every field is required.
 */
package com.evroro.kc.customer.bean

data class GetOrderReportListReturnInfo(val question:String, val answer:String, val createTime:Long)
