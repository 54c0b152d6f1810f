/*
 * Holds one user's profile and account details as an immutable value, with equality, hashing and
 * copy generated from all fourteen properties.
 */
package com.evroro.kc.customer.bean

/**
 * nickName, mobilephone, token, userId, createTime and status must be non-null; the other eight
 * properties may be null.
 */
data class GetUserInfoReturnInfo(
    val nickName: String,
    val headPicture: String?,
    val mobilephone: String,
    val address: String?,
    val city: String?,
    val sex: Int?,
    val token: String,
    val userId: String,
    val alipayAccount: String?,
    val alipayName: String?,
    val createTime : Long,
    val status: Int,
    val signature: String?,
    val province: String?
)
