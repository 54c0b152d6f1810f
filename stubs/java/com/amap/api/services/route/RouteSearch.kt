// Stand-in for AMap's SDK (com.amap.api.services.route.RouteSearch): AMap's route planning calls its
// web service, which can't be reached here, so a driving route is one path straight from the start
// through the passed-by points to the end, measured point to point, on the main thread.
package com.amap.api.services.route

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.Places
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint

class RouteSearch(context: Context) {
    class FromAndTo(val from: LatLonPoint, val to: LatLonPoint)

    class DriveRouteQuery(val fromAndTo: FromAndTo, val mode: Int, val passedByPoints: List<LatLonPoint>?,
                          val avoidpolygons: List<List<LatLonPoint>>?, val avoidRoad: String)

    interface OnRouteSearchListener {
        fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int)
        fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int)
        fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int)
        fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int)
    }

    companion object {
        const val DrivingDefault = 0
        /** Metres a second (30 km/h) for the path's duration. */
        private const val SPEED = 30 / 3.6
    }

    private var listener: OnRouteSearchListener? = null

    fun setRouteSearchListener(listener: OnRouteSearchListener?) {
        this.listener = listener
    }

    fun calculateDriveRouteAsyn(query: DriveRouteQuery) {
        val points = (listOf(query.fromAndTo.from) + query.passedByPoints.orEmpty() + query.fromAndTo.to)
                .map { LatLonPoint(it.latitude, it.longitude) }
        val steps = points.zipWithNext { a, b ->
            DriveStep(listOf(a, b), Places.distance(a.latitude, a.longitude, b.latitude, b.longitude).toFloat())
        }
        val distance = steps.map { it.distance }.sum()
        val path = DrivePath(steps, distance, (distance / SPEED).toLong())
        Handler(Looper.getMainLooper()).post {
            listener?.onDriveRouteSearched(DriveRouteResult(listOf(path)), AMapException.CODE_AMAP_SUCCESS)
        }
    }
}
