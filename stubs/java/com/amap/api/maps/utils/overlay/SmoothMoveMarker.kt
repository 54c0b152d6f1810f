// Stand-in for AMap's SDK (com.amap.api.maps.utils.overlay.SmoothMoveMarker): AMap's map is a
// native renderer that doesn't load on the JVM, so this moves a marker of the stand-in map along
// its points at an even speed over the total duration.
package com.amap.api.maps.utils.overlay

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.amap.api.Places
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions

class SmoothMoveMarker(private val aMap: AMap) {
    private var descriptor: BitmapDescriptor? = null
    private var points: List<LatLng> = emptyList()
    private var totalSeconds = 10
    private var current: Marker? = null
    private val handler = Handler(Looper.getMainLooper())
    private var step: Runnable? = null

    /** The moving marker, put on the map at the first point when first needed. */
    val marker: Marker
        get() = current ?: aMap.addMarker(MarkerOptions().apply {
            points.firstOrNull()?.let { position(it) }
            descriptor?.let { icon(it) }
        }).also { current = it }

    fun setDescriptor(descriptor: BitmapDescriptor) {
        this.descriptor = descriptor
        current?.icon = descriptor
    }

    fun setPoints(points: List<LatLng>) {
        this.points = ArrayList(points)
        marker.position = this.points.firstOrNull()
    }

    fun setTotalDuration(seconds: Int) {
        totalSeconds = seconds
    }

    /** Moves the marker every 50 ms until it reaches the last point. */
    fun startSmoothMove() {
        stop()
        if (points.size < 2) return
        val legs = points.zipWithNext { a, b -> Places.distance(a.latitude, a.longitude, b.latitude, b.longitude) }
        val total = legs.sum()
        val start = SystemClock.uptimeMillis()
        val duration = totalSeconds * 1000L
        step = object : Runnable {
            override fun run() {
                val fraction = Math.min((SystemClock.uptimeMillis() - start).toDouble() / Math.max(duration, 1L), 1.0)
                marker.position = along(legs, total * fraction)
                if (fraction < 1.0) handler.postDelayed(this, 50) else step = null
            }
        }.also { handler.post(it) }
    }

    private fun stop() {
        step?.let { handler.removeCallbacks(it) }
        step = null
    }

    /** The point [travelled] metres along the points. */
    private fun along(legs: List<Double>, travelled: Double): LatLng {
        var left = travelled
        for (i in legs.indices) {
            if (left <= legs[i] && legs[i] > 0) {
                val t = left / legs[i]
                val a = points[i]
                val b = points[i + 1]
                return LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude))
            }
            left -= legs[i]
        }
        return points.last()
    }

    /** Stops the move and takes the marker off the map. */
    fun destroy() {
        stop()
        current?.destroy()
        current = null
    }
}
