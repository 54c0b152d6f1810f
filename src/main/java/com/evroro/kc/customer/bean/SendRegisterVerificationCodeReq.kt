/*
 * Holds a single mobile phone number as the request for a registration verification code.
 */
package com.evroro.kc.customer.bean

data class SendRegisterVerificationCodeReq(
    val mobilephone: String
)
