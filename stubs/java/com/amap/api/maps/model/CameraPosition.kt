// Stand-in for AMap's SDK (com.amap.api.maps.model.CameraPosition): AMap's map is a native renderer
// that doesn't load on the JVM, so the stand-in map's camera is this plain value.
package com.amap.api.maps.model

class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var at: LatLng? = null
        private var level = 10f

        fun target(target: LatLng): Builder {
            at = target
            return this
        }

        fun zoom(zoom: Float): Builder {
            level = zoom
            return this
        }

        fun build() = CameraPosition(checkNotNull(at) { "target not set" }, level)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
