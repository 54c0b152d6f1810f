/*
 * Holds three Long amounts, balance, baby and merchant, as one immutable value.
 */
package com.evroro.kc.customer.bean

data class GetUserPocketInfoReturnInfo(
        val balance: Long,
        val baby: Long,
        val merchant: Long)
