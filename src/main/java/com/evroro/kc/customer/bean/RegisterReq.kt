/*
 * Registration request; imei may be omitted, while type is nullable but required.
 */
package com.evroro.kc.customer.bean

data class RegisterReq(
    var mobilephone: String,
    var password: String,
    var code: String,
    var imei: String? = null,
    var type: String?
)
