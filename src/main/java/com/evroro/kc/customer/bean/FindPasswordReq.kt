package com.evroro.kc.customer.bean

/**
 *     desc   :找回密码
 */
data class FindPasswordReq(var mobilephone: String, var code: String, var newPassword: String)
