/*
 * Request data with text content and a user id; the mutable images list may stay null.
 */
package com.evroro.kc.customer.bean

data class OptionReq(
    val content: String,
    val userId: String,
    var images: MutableList<String>? = null
)
