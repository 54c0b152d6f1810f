/*
 * Holds one coupon record with its validity window and amounts; only isCheck is mutable, starting
 * false.
 */
package com.evroro.kc.customer.bean

data class GetCouponsListReturnInfo (
        val userId: String,
        val no: String,
        val startTime: Long,
        val endTime: Long,
        val isUse: Int,
        val money: Long,
        val createTime:Long?,
        val beyondPrice: Long,
        var isCheck : Boolean = false
)
