package com.evroro.kc.customer.bean

/**
 * The signed-in user, stored as JSON by PreferenceUtil. A missing userId or token counts as
 * logged out.
 */
data class UserInfo(
        var nickName: String? = null,
        var headPicture: String? = null,
        var mobilephone: String? = null,
        var address: String? = null,
        var city: String? = null,
        var province: String? = null,
        var token: String? = null,
        var sex: Int = 0,
        var userId: String? = null,
        var alipayAccount: String? = null,
        var alipayName: String? = null,
        var createTime: Long? = null,
        var status: Int = 0,
        var isImeiTrue: Int = 0
)
