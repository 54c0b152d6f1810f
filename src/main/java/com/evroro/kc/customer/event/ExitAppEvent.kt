package com.evroro.kc.customer.event

// 退出程序
class ExitAppEvent
