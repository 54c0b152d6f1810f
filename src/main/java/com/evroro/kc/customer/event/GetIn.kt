package com.evroro.kc.customer.event

// 上车
class GetIn
