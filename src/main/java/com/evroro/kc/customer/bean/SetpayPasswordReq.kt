/*
 * All fields are mutable, nullable and default to null, so any subset can be set.
 */
package com.evroro.kc.customer.bean

data class SetpayPasswordReq(
        var userId: String? = null,
        var mobilephone: String? = null,
        var loginPassword: String? = null,
        var payPassword: String? = null,
        var code: String? = null
)
