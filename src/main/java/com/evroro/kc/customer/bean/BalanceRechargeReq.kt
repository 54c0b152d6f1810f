package com.evroro.kc.customer.bean

/**
 * money is a whole-number Long, so fractional amounts cannot be sent.
 */
data class BalanceRechargeReq(
        var typeId: Int,//支付类型
        var userId: String,//用户ID
        var money: Long//充值金额
)
