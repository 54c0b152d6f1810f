/*
 * Holds a single mobile phone number as the request for a find-password verification code.
 */
package com.evroro.kc.customer.bean

data class SendFindPasswordVerificationCodeReq(
    val mobilephone: String
)
