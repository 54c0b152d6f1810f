/*
 * Reactive error consumer that prints each received throwable's stack trace.
 */
package com.evroro.kc.customer.view.main

import io.reactivex.functions.Consumer

object AddSearchRecordErrorPrinter:Consumer<Throwable> {
    override fun accept(it: Throwable) {
        it.printStackTrace()
    }
}
