// Stand-in for AMap's SDK (com.amap.api.services.route.DriveRouteResult, DrivePath, DriveStep and
// the other route results the listener names): AMap's route planning calls its web service, which
// can't be reached here; the stand-in RouteSearch gives these.
package com.amap.api.services.route

import com.amap.api.services.core.LatLonPoint

class DriveRouteResult(val paths: List<DrivePath>)

/** [distance] in metres, [duration] in seconds. */
class DrivePath(val steps: List<DriveStep>, val distance: Float, val duration: Long)

/** [distance] in metres. */
class DriveStep(val polyline: List<LatLonPoint>, val distance: Float)

class BusRouteResult

class WalkRouteResult

class RideRouteResult
