/*
 * Mutable login credentials; imei defaults to null, so construction needs only phone and password.
 */
package com.evroro.kc.customer.bean

data class LoginReq(
        var mobilephone: String,
        var password: String,
        var imei: String? = null
)
