package com.evroro.kc.customer.bean

//发布成功广播 请求
data class PublishMsgToDriverAppReq(
    var orderNo: String
)
