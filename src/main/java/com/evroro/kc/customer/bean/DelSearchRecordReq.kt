package com.evroro.kc.customer.bean

/**
 *     desc   :删除历史搜索记录
 */
data class DelSearchRecordReq(val userId: String, val type: Int) {
}
