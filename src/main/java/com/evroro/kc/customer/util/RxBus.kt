/*
 * Process-wide event bus. toSerialized lets send be called from any thread, and subscribers
 * receive only the events sent after they subscribe.
 */
package com.evroro.kc.customer.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {

    private val _bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun send(o: Any) {
        _bus.onNext(o)
    }

    fun toObservable(): Observable<Any> {
        return _bus
    }
}
