package com.evroro.kc.customer.event

// 选择优惠券后刷新数据
class ChooseCouponEvent(
        val no: String, // 选中卡券号码
        val price: Long, // 选中券总金额
        val beyondPrice: Long // 已选中券总金额是否已超过订单金额
)
