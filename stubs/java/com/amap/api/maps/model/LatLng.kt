// Stand-in for AMap's SDK (com.amap.api.maps.model.LatLng, LatLngBounds): AMap's map is a native
// renderer that doesn't load on the JVM, so its plain value types are written here.
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.POSITIVE_INFINITY
        private var east = Double.NEGATIVE_INFINITY

        fun include(point: LatLng): Builder {
            south = Math.min(south, point.latitude)
            north = Math.max(north, point.latitude)
            west = Math.min(west, point.longitude)
            east = Math.max(east, point.longitude)
            return this
        }

        fun build() = LatLngBounds(LatLng(south, west), LatLng(north, east))
    }
}
