/*
 * Groups rank, count and user fields with a list of TopInfo entries.
 */
package com.evroro.kc.customer.bean

data class GetTopListReturnInfo(
    val rank: Int,
    val count: Int,
    val userId: String,
    val name: String,
    val topList: List<TopInfo>
)
