// Stand-in for AMap's SDK (com.amap.api.services.geocoder.GeocodeSearch): AMap's reverse geocoding
// calls its web service, which can't be reached here, so this answers with the places of the
// stand-in's list within the query's radius, nearest first, on the main thread.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem

class GeocodeSearch(context: Context) {
    interface OnGeocodeSearchListener {
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    fun getFromLocationAsyn(query: RegeocodeQuery) {
        val point = query.point
        val pois = Places.all
                .map { it to Places.distance(point.latitude, point.longitude, it.latitude, it.longitude) }
                .filter { it.second <= query.radius }
                .sortedBy { it.second }
                .mapTo(ArrayList<PoiItem>()) { it.first.toPoiItem() }
        Handler(Looper.getMainLooper()).post {
            listener?.onRegeocodeSearched(RegeocodeResult(RegeocodeAddress(pois)), AMapException.CODE_AMAP_SUCCESS)
        }
    }
}
