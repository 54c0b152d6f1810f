/*
 * Pairs an order and a user with a reward amount, held as a Long.
 */
package com.evroro.kc.customer.bean

data class SetRewordMoneyReq(
        val orderNo: String,
        val userId: String,
        val rewardMoney: Long

)
