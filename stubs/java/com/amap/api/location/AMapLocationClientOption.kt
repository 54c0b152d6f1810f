// Stand-in for AMap's SDK (com.amap.api.location.AMapLocationClientOption): AMap's location client
// needs a device and AMap's service; the stand-in client reads isOnceLocation, interval and
// isNeedAddress from these options.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var httpTimeOut = 30000L
    var isNeedAddress = true
    var isOnceLocation = false
    var isMockEnable = false
    var isWifiScan = true
    /** Milliseconds between fixes when not once. */
    var interval = 2000L
    var isGpsFirst = false
}
