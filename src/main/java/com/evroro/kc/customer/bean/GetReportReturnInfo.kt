/*
 * Read-only data class holding one report record, with generated equality and copying.
 */
package com.evroro.kc.customer.bean

data class GetReportReturnInfo(
    val content: String,
    val question: String,
    val userId: String,
    val type: String,
    val createTime: Long
)
