/*
 * Request data holding a user id and every editable profile field, all required.
 */
package com.evroro.kc.customer.bean

data class ModifyInfoReq(
    var userId: String,
    var nickName: String,
    var sex: Int,
    var city: String,
    var address: String,
    var signature: String,
    var province: String
)
