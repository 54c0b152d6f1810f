package com.evroro.kc.customer.bean

/**
 * 排行榜的一行
 */
data class TopInfo(
        val rank: Int,
        val count: Int,
        val userId: String,
        val name: String
)
