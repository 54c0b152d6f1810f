package com.evroro.kc.customer.event

// 关闭侧滑菜单
class CloseMenuEvent
