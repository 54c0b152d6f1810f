// Stand-in for RxWebSocket (com.dhh.websocket): not served in the registry. OkHttp's WebSocket does
// the work: each text message is emitted as WebSocketInfo.string on the main thread; a failure, or
// no message for the timeout, reconnects after a short wait.
package com.dhh.websocket

import android.util.Log
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

class RxWebSocketUtil private constructor() {
    private val client = OkHttpClient()
    private var showLog = false

    fun setShowLog(showLog: Boolean) {
        this.showLog = showLog
    }

    fun getWebSocketInfo(url: String, timeout: Long, timeUnit: TimeUnit): Observable<WebSocketInfo> =
            Observable.create<WebSocketInfo> { emitter ->
                val socket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        log("open $url")
                        emitter.onNext(WebSocketInfo(null))
                    }

                    // OkHttp's onMessage for binary frames is not overridden here, so binary
                    // messages are dropped; the library also emits them, in WebSocketInfo's
                    // byteString.
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        log("message $text")
                        emitter.onNext(WebSocketInfo(text))
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        log("closed $code $reason")
                        emitter.onComplete()
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        log("failure ${t.message}")
                        emitter.tryOnError(t)
                    }
                })
                emitter.setCancellable { socket.cancel() }
            }
                    .timeout(timeout, timeUnit)
                    .retryWhen { errors -> errors.delay(RECONNECT_SECONDS, TimeUnit.SECONDS) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    private fun log(text: String) {
        if (showLog) Log.d("RxWebSocket", text)
    }

    companion object {
        private const val RECONNECT_SECONDS = 2L
        private val instance = RxWebSocketUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
