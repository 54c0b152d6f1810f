/*
 * Draws a route on an AMap and later clears it again. The primary constructor only stores the map.
 * Each secondary constructor adds markers and then animates the camera to frame its two end
 * coordinates. The path constructor also builds one textured polyline through every point of the
 * path. Markers and polylines are kept in fields so that onDestroy can remove them from the map.
 */
package com.evroro.kc.customer.util

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.evroro.kc.customer.R

class DrivingRouteOverlay(private val aMap: AMap) {
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Line width handed to the path polyline's options.
     */
    private val lWidth = 25f
    /**
     * Every polyline added by drawLine; onDestroy removes each of them.
     */
    private var allPolyLines: MutableList<Polyline> = ArrayList()
    /**
     * Built only by the path constructor, which sets width and texture before drawLine fills it
     * with points.
     */
    private var polyLineOptions: PolylineOptions? = null

    constructor(aMap: AMap, driverPath: List<LatLng>) : this(aMap) {
        polyLineOptions = PolylineOptions()
        polyLineOptions?.width(lWidth)
        polyLineOptions?.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture))
        // Only the last point gets a marker; an empty driverPath throws IndexOutOfBoundsException
        // at this lookup.
        val endPoint = driverPath[driverPath.size - 1]
        val endBit = BitmapDescriptorFactory.fromResource(R.drawable.amap_start)
        addMarkerToMap(endPoint, endBit)
        drawLine(driverPath)
        // The bounds come from the first and last points only, so intermediate points do not widen
        // the framed area.
        zoomToSpan(driverPath[0], driverPath[driverPath.size - 1])
    }

    constructor(aMap: AMap, startLatLng: LatLng, endLatLng: LatLng) : this(aMap) {
        val startBit = BitmapDescriptorFactory.fromResource(R.drawable.amap_start)
        val endBit = BitmapDescriptorFactory.fromResource(R.drawable.amap_end)
        addMarkerToMap(startLatLng, endLatLng, startBit, endBit)
        zoomToSpan(startLatLng, endLatLng)
    }

    private fun addMarkerToMap(endPoint: LatLng, endBit: BitmapDescriptor) {
        endMarker = aMap.addMarker(MarkerOptions()
                .position(endPoint)
                .icon(endBit))
    }

    private fun addMarkerToMap(startPoint: LatLng, endPoint: LatLng, startBit: BitmapDescriptor, endBit: BitmapDescriptor) {
        startMarker = aMap.addMarker(MarkerOptions()
                .position(startPoint)
                .icon(startBit))
        endMarker = aMap.addMarker(MarkerOptions()
                .position(endPoint)
                .icon(endBit))
    }

    private fun drawLine(driverPath: List<LatLng>) {
        for (latlng in driverPath) { // 将记录的直接全部放在需要画线的对象里面
            polyLineOptions?.add(latlng);
        }
        val polyline = aMap.addPolyline(polyLineOptions) //添加一个折线
        allPolyLines.add(polyline) // 添加到每条线段的显示list
    }

    private fun zoomToSpan(startPoint: LatLng, endPoint: LatLng) {
        val builder = LatLngBounds.Builder()
        builder.include(LatLng(startPoint.latitude, startPoint.longitude))
        builder.include(LatLng(endPoint.latitude, endPoint.longitude))
        val bounds = builder.build()
        // The four numbers are the left, right, top and bottom padding in pixels around the
        // bounds.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, 100, 100, 400, 350))
    }

    fun onDestroy() {
        // Each marker stays null when its constructor did not add it, as startMarker does after
        // the path constructor.
        startMarker?.destroy()
        endMarker?.destroy()
        // Polylines are added only by drawLine, so after the two-point constructor the list is
        // empty and nothing is removed.
        if (allPolyLines.size > 0) {
            allPolyLines.forEach {
                it.remove()
            }
        }
    }
}
