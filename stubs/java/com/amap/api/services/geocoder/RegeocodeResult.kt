// Stand-in for AMap's SDK (com.amap.api.services.geocoder.RegeocodeQuery, RegeocodeResult,
// RegeocodeAddress, GeocodeResult): AMap's geocoding calls its web service, which can't be reached
// here; the stand-in GeocodeSearch takes and gives these.
package com.amap.api.services.geocoder

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

/** [radius] in metres. */
class RegeocodeQuery(val point: LatLonPoint, val radius: Float, val latLonType: String)

class RegeocodeResult(val regeocodeAddress: RegeocodeAddress)

class RegeocodeAddress(val pois: List<PoiItem>)

class GeocodeResult
