// Stand-in for AMap's SDK (com.amap.api.maps.model.Polyline, PolylineOptions): AMap's map is a
// native renderer that doesn't load on the JVM, so a line is its points, width and texture kept
// by the stand-in map.
package com.amap.api.maps.model

import com.amap.api.maps.AMap

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var lineWidth = 10f
    internal var texture: BitmapDescriptor? = null

    fun add(vararg points: LatLng): PolylineOptions {
        this.points.addAll(points)
        return this
    }

    fun width(width: Float): PolylineOptions {
        lineWidth = width
        return this
    }

    fun setCustomTexture(texture: BitmapDescriptor): PolylineOptions {
        this.texture = texture
        return this
    }
}

class Polyline internal constructor(private val map: AMap, points: List<LatLng>, val width: Float, val texture: BitmapDescriptor?) {
    val points: List<LatLng> = ArrayList(points)

    fun remove() {
        map.remove(this)
    }
}
