/*
 * Request data pairing a user id with its old and new password.
 */
package com.evroro.kc.customer.bean

data class ModifyPasswordReq(
    var oldPassword: String,
    var newPassword: String,
    var userId: String
)
