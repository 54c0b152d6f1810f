// Stand-in for WeChat OpenSDK's BaseResp (com.tencent.mm.opensdk.modelbase): billing can't be had
// here. errCode 0 is success, -2 user cancelled; type is the request's.
package com.tencent.mm.opensdk.modelbase

class BaseResp(val type: Int, val errCode: Int, val errStr: String?)
