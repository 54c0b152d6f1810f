/*
 * Gson-mapped payment request; packageStr reads and writes the JSON key "package", a Kotlin
 * keyword.
 */
package com.evroro.kc.customer.bean

import com.google.gson.annotations.SerializedName

data class PayReqEntity(
    val appid: String,
    val noncestr: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String,
    @SerializedName(value = "package")
    val packageStr: String
)
