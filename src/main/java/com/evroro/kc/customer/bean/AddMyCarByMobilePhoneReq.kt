package com.evroro.kc.customer.bean

/**
 * 根据手机号添加我下属的车辆
 */
data class AddMyCarByMobilePhoneReq(
        val userId: String, /* 用户ID */
        val mobilePhone: String  /* 手机号码 */
)
