package com.evroro.kc.customer.bean

/**
 *     desc   :兑换优惠券返回信息
 */
data class ExchangeCouponsReturnInfo(
  val userId: String,
  val no: String,
  val beyondPrice: Long,
  val isUse: Int,
  val money: Long,
  val isExchange: Int,
  val starTime: Long,
  val endTime: Long
)
