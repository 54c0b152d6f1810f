package com.evroro.kc.customer.bean

/**
 *     desc   :文章列表项
 */
data class GetArticalListReturnInfo(val content: String, val title: String, val createTime: Long)
