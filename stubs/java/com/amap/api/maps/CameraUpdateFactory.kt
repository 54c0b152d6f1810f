// Stand-in for AMap's SDK (com.amap.api.maps.CameraUpdate, CameraUpdateFactory): AMap's map is a
// native renderer that doesn't load on the JVM; these updates work out the camera the stand-in
// map moves to.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds

/** Gives the new camera from the current one and the map's size in pixels. */
class CameraUpdate internal constructor(internal val position: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { _, _, _ -> position }

    /** Centres the bounds and takes the largest zoom (Web Mercator, 256-pixel tiles) that fits them inside the padding. */
    @JvmStatic
    fun newLatLngBoundsRect(bounds: LatLngBounds, paddingLeft: Int, paddingRight: Int, paddingTop: Int, paddingBottom: Int) =
            CameraUpdate { current, width, height ->
                val sw = bounds.southwest
                val ne = bounds.northeast
                val w = width - paddingLeft - paddingRight
                val h = height - paddingTop - paddingBottom
                val zoom = if (w > 0 && h > 0) {
                    val zoomX = Math.log(w * 360.0 / (256 * (ne.longitude - sw.longitude))) / Math.log(2.0)
                    val zoomY = Math.log(h * 360.0 / (256 * (ne.latitude - sw.latitude))) / Math.log(2.0)
                    Math.min(zoomX, zoomY).toFloat().coerceIn(3f, 20f)
                } else current.zoom
                CameraPosition(LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2), zoom)
            }
}
