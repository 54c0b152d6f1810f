// Stand-in for AMap's SDK (com.amap.api.maps.AMap, UiSettings): AMap's map is a native renderer
// that doesn't load on the JVM, so this map only keeps its camera, markers and lines; a camera
// move happens on the main thread's next turn and is told to the listeners as AMap tells it.
package com.amap.api.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions

class AMap internal constructor(private val view: View) {
    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    /** AMap's starting camera. */
    var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
        private set
    val uiSettings = UiSettings()
    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()
    /** The markers and lines now on the map. */
    val markers: List<Marker> get() = markerList
    val polylines: List<Polyline> get() = polylineList
    private var cameraListener: OnCameraChangeListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private val handler = Handler(Looper.getMainLooper())
    private var pendingMove: Runnable? = null
    private var pendingCallback: CancelableCallback? = null

    fun animateCamera(update: CameraUpdate) = animateCamera(update, null)

    /** A new move cancels the one not yet done, as AMap does. */
    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        pendingMove?.let {
            handler.removeCallbacks(it)
            pendingCallback?.onCancel()
        }
        val move = Runnable {
            pendingMove = null
            pendingCallback = null
            cameraPosition = update.position(cameraPosition, view.width, view.height)
            cameraListener?.onCameraChange(cameraPosition)
            cameraListener?.onCameraChangeFinish(cameraPosition)
            callback?.onFinish()
        }
        pendingMove = move
        pendingCallback = callback
        handler.post(move)
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun addMarker(options: MarkerOptions): Marker =
            Marker(this, options.latLng, options.descriptor).also { markerList.add(it) }

    fun addPolyline(options: PolylineOptions?): Polyline =
            Polyline(this, options?.points.orEmpty(), options?.lineWidth ?: 10f, options?.texture).also { polylineList.add(it) }

    internal fun remove(marker: Marker) = markerList.remove(marker)

    internal fun remove(polyline: Polyline) = polylineList.remove(polyline)

    internal fun destroy() {
        pendingMove?.let { handler.removeCallbacks(it) }
        pendingMove = null
        pendingCallback = null
        markerList.clear()
        polylineList.clear()
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
}
