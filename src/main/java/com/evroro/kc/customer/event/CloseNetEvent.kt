package com.evroro.kc.customer.event

// 关闭网络连接
class CloseNetEvent
