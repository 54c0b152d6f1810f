/*
 * Report request pairing content and userId with an Int type code.
 */
package com.evroro.kc.customer.bean

data class ReportReq(
    var content: String,
    var userId: String,
    var type: Int
)
