package com.evroro.kc.customer.event

// 关闭GPS
class CloseGPSEvent
