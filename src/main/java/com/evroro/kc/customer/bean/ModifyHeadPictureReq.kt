/*
 * Mutable pair of userId and url; data class equality compares both fields.
 */
package com.evroro.kc.customer.bean

data class ModifyHeadPictureReq(
        var userId: String,
        var url: String
)
