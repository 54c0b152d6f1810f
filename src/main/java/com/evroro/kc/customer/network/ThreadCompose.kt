/*
 * Reusable Rx transformer that runs an upstream Observable's subscription work on the IO scheduler
 * and delivers every emission and terminal event on the Android main thread.
 */
package com.evroro.kc.customer.network

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ThreadCompose<T> : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(
                Schedulers.io()//指定 subscribe() 发生在 IO 线程
        ).observeOn(AndroidSchedulers.mainThread())//指定Subscriber的回调发生在主线程

    }
}
