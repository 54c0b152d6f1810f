// Stand-in for AMap's SDK (com.amap.api.location.AMapLocationClient): AMap's location client needs
// a device and AMap's service, so this hands its listener the newest last-known fix of Android's
// GPS and network providers, named after the nearest place of the stand-in's place list, once or
// every interval on the main thread until stopped.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.amap.api.Places

class AMapLocationClient(private val context: Context) {
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private val locate = object : Runnable {
        override fun run() {
            val fix = fix()
            if (option.isOnceLocation) started = false
            listener?.onLocationChanged(fix)
            if (started) handler.postDelayed(this, Math.max(option.interval, 1000L))
        }
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        option?.let { this.option = it }
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        handler.removeCallbacks(locate)
        started = true
        handler.post(locate)
    }

    fun stopLocation() {
        started = false
        handler.removeCallbacks(locate)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun fix(): AMapLocation {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return failure(12, "缺少定位权限，请在设备的设置中开启app的定位权限")
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the providers' last-known fixes are read and no new fix is ever requested, unlike
        // AMap's client, which locates the device itself.
        val last = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?: return failure(13, "定位失败，当前没有可用的定位结果")
        return AMapLocation(last).apply {
            if (option.isNeedAddress) {
                Places.nearest(latitude, longitude)?.let {
                    poiName = it.name
                    address = it.address
                }
            }
        }
    }

    private fun failure(code: Int, info: String) = AMapLocation(Location("lbs")).apply {
        errorCode = code
        errorInfo = info
    }
}
