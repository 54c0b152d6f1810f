/*
 * Pairs a nickname with a head picture string; neither may be null.
 */
package com.evroro.kc.customer.bean

data class GetUserHeadPictureAndNickNameByUserIdReturnInfo(
    val nickName: String,
    val headPicture: String
)
