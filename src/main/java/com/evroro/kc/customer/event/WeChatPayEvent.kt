package com.evroro.kc.customer.event

// 微信支付
class WeChatPayEvent(val code: Int)
