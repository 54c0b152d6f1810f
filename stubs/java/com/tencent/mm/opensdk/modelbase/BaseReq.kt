// Stand-in for WeChat OpenSDK's BaseReq (com.tencent.mm.opensdk.modelbase): billing can't be had here.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    abstract val type: Int
}
