// Stand-in for AMap's SDK (com.amap.api.maps.utils.SpatialRelationUtil): AMap's maps package is
// built around a native renderer that doesn't load on the JVM, so its one geometry call used here
// is written out.
package com.amap.api.maps.utils

import android.util.Pair
import com.amap.api.Places
import com.amap.api.maps.model.LatLng

object SpatialRelationUtil {
    /**
     * The point of the line [points] nearest to [point], with the index of the segment's first
     * point. Segments are measured in a local flat projection around [point].
     */
    @JvmStatic
    fun calShortestDistancePoint(points: List<LatLng>, point: LatLng): Pair<Int, LatLng> {
        var best = Pair(0, points[0])
        var bestDistance = Double.MAX_VALUE
        val k = Math.cos(Math.toRadians(point.latitude))
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            val dx = (b.longitude - a.longitude) * k
            val dy = b.latitude - a.latitude
            val length2 = dx * dx + dy * dy
            val t = if (length2 == 0.0) 0.0
            else (((point.longitude - a.longitude) * k * dx + (point.latitude - a.latitude) * dy) / length2).coerceIn(0.0, 1.0)
            val foot = LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude))
            val d = Places.distance(point.latitude, point.longitude, foot.latitude, foot.longitude)
            if (d < bestDistance) {
                bestDistance = d
                best = Pair(i, foot)
            }
        }
        return best
    }
}
