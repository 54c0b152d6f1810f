/*
 * Wraps a server reply. A returnValue of 1 means success and passes data to a callback, and any
 * other value is treated as an error.
 */
package com.evroro.kc.customer.bean

import android.widget.Toast
import com.evroro.kc.customer.App

data class Result<T>(val returnValue: Int,
                     val errMsg: String,
                     val data: T,
                     val couponsNo: String? = null
) {
    /**
     * 统一处理Result
     */
    fun handleResult(onCorrectListener: (T) -> Unit) {
        if (returnValue == 1) {
            onCorrectListener(data)
        } else {
            // Without an error callback, errMsg is shown as a short toast, using App.INSTANCE as
            // the context.
            Toast.makeText(App.INSTANCE, errMsg, Toast.LENGTH_SHORT).show()
        }
    }
    fun handleResult(onCorrectListener: (T) -> Unit,onErrorCallback: (Int, String) -> Unit) {
        if (returnValue == 1) {
            onCorrectListener(data)
        } else {
            onErrorCallback(returnValue, errMsg)
        }
    }
}
