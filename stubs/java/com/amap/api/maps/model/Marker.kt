// Stand-in for AMap's SDK (com.amap.api.maps.model.Marker, MarkerOptions): AMap's map is a native
// renderer that doesn't load on the JVM, so a marker is a position and icon kept by the stand-in map.
package com.amap.api.maps.model

import com.amap.api.maps.AMap

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var descriptor: BitmapDescriptor? = null

    fun position(position: LatLng): MarkerOptions {
        latLng = position
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        descriptor = icon
        return this
    }
}

class Marker internal constructor(private val map: AMap, var position: LatLng?, var icon: BitmapDescriptor?) {
    var isInfoWindowShown = false
        private set

    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    /** Takes the marker off the map. */
    fun destroy() {
        map.remove(this)
    }
}
