// Stand-in for AMap's SDK (com.amap.api.services.core.LatLonPoint): AMap's searches call its web
// service, which can't be reached here, so its plain point type is written here.
package com.amap.api.services.core

class LatLonPoint(var latitude: Double, var longitude: Double)
