/*
 * Registration result holding the user profile and token; headPicture, address, city, sex and the
 * alipay fields may be null.
 */
package com.evroro.kc.customer.bean

data class RegisterReturnInfo(
    val nickName: String,
    val headPicture: String?,
    val mobilephone: String,
    val address: String?,
    val city: String?,
    val token: String,
    val sex: Int?,
    val userId: String,
    val alipayAccount:String?,
    val alipayName:String?,
    val createTime:Long,
    val province:String?,
    val status:Int

)
