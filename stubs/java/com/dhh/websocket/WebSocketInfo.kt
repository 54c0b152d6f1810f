// Stand-in for RxWebSocket's WebSocketInfo (com.dhh.websocket): not served in the registry.
// string is a text message received, or null for the event of the socket opening.
package com.dhh.websocket

class WebSocketInfo(val string: String?)
