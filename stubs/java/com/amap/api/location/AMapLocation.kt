// Stand-in for AMap's SDK (com.amap.api.location.AMapLocation, AMapLocationListener): AMap's
// location client needs a device and AMap's service, so a fix here is Android's own, named after
// the nearest place of the stand-in's place list.
package com.amap.api.location

import android.location.Location

class AMapLocation(location: Location) : Location(location) {
    /** 0 for a fix; 12 without location permission; 13 when no provider has a fix. */
    var errorCode = 0
    var errorInfo = "success"
    var poiName = ""
    var address = ""
}

fun interface AMapLocationListener {
    fun onLocationChanged(aMapLocation: AMapLocation)
}
