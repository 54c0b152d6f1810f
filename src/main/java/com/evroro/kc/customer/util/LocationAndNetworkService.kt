/*
 * Runs as an unbound background service that turns connectivity and GPS provider changes into
 * RxBus events. onCreate registers a connectivity broadcast receiver and, when fine-location
 * permission is held, subscribes a listener to GPS updates; onDestroy unregisters both. The
 * receiver reads the active network again on each broadcast and posts one event when it is
 * available and another when it is not. The listener ignores position fixes and posts events only
 * when the GPS provider is switched on or off.
 */
package com.evroro.kc.customer.util

import android.Manifest
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.util.Log

import com.evroro.kc.customer.event.CloseGPSEvent
import com.evroro.kc.customer.event.CloseNetEvent
import com.evroro.kc.customer.event.OpenGPSEvent

/**
 * 广播接收器检测网络连接状态的变化
 */
class LocationAndNetworkService : Service() {
    private val tag = "KcProject_Customer"

    private var locationManager: LocationManager? = null

    private var connectivityManager: ConnectivityManager? = null
    private var info: NetworkInfo? = null

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                Log.e(tag, "网络状态已经改变")
                // The manager is fetched again and info is overwritten on every broadcast, so both
                // fields hold the state from the last change.
                connectivityManager = this@LocationAndNetworkService.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                info = connectivityManager!!.activeNetworkInfo
                // A network that exists but is not available takes the else branch, the same as
                // having no active network.
                if (info != null && info!!.isAvailable) {
                    val str = info?.typeName
                    Log.e(tag, "打开网络--》当前网络名称：$str")
                    RxBus.send(OpenGPSEvent())
                } else {
                    Log.e(tag, "关闭可用网络")
                    RxBus.send(CloseNetEvent())
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // 添加动态广播接收器,添加了系统网络状态更改的过滤器
        val mFilter = IntentFilter()
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // Must be paired with unregisterReceiver in onDestroy, or Android reports a leaked
        // receiver when the service dies.
        this@LocationAndNetworkService.registerReceiver(mReceiver, mFilter)

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // GPS updates need fine location; coarse alone is not enough for them.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no updates are requested, so GPS on/off events are never
            // posted, but the service keeps running.
            Log.e(tag, "没有定位相关权限")
        } else {
            locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, //该定位的方式是GPS， 还可以使用PASSIVE_PROVIDER、NETWORK_PROVIDER等等
                    0L, //设置每次位置变化时，触发定位的最小时间间隔（单位：毫秒）
                    0f, //设置每次位置变化时，触发定位的最小距离（单位：米）
                    listener //设置监听器，位置变化时回调onLocationChanged（）方法
            )
        }
    }

    /**
     * Declared below onCreate, but Kotlin runs property initializers during construction, before
     * the system calls onCreate, so it is already set when passed to requestLocationUpdates.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {
            Log.e(tag, "打开了--》$provider")  //如果打开了GPS
            RxBus.send(OpenGPSEvent())
        }

        override fun onProviderDisabled(provider: String) {
            Log.e(tag, "关闭了--》$provider")   //关闭了GPS
            RxBus.send(CloseGPSEvent())
        }
    }

    /**
     * A null binder means clients cannot bind; the service has to be started instead.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销广播接收器
        this@LocationAndNetworkService.unregisterReceiver(mReceiver)   // 动态广播的注销
        // 注销位置信息管理器
        locationManager?.removeUpdates(listener)
    }
}
