/*
 * Consumes a Result, logging the error message through Logger; the onCorrectListener passed to
 * handleResult is empty.
 */
package com.evroro.kc.customer.view.main

import com.orhanobut.logger.Logger
import com.evroro.kc.customer.bean.Result
import io.reactivex.functions.Consumer

object AddSearchRecordHandler:Consumer<Result<Any>> {
    override fun accept(it: Result<Any>) {
        it.handleResult(onCorrectListener = {

        }, onErrorCallback = { _,message ->
            Logger.e(message)
        })
    }
}
