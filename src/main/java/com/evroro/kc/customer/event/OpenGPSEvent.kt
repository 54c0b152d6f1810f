package com.evroro.kc.customer.event

// 打开GPS
class OpenGPSEvent
