/*
 * Only nickName, mobilephone, token and userId are non-null; every other field is nullable, so
 * callers must null-check profile data such as headPicture, sex or isImeiTrue.
 */
package com.evroro.kc.customer.bean

data class LoginReturnInfo(
        val nickName: String,
        val headPicture: String?,
        val mobilephone: String,
        val address: String?,
        val city: String?,
        val token: String,
        val sex: Int?,
        val userId: String,
        val alipayAccount: String?,
        val alipayName: String?,
        val createTime: Long?,
        val status: Int?,
        val isImeiTrue: Int?
)
