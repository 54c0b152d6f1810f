/*
 * Shows a customer's ride in progress: a map with the driving route and a moving car marker, the
 * driver and car details, and one action button whose role depends on the order status. onCreate
 * reads the order and its coordinates from the launching intent. It picks the route target by
 * status: the pickup point for status 1, the destination for 2 and 3. It then starts an
 * asynchronous drive-route search, and the search callback draws the overlay and seeds runArray. A
 * repeating request fetches the driver position and slides runArray forward so the car marker
 * moves. RxBus arrival and boarding events switch the screen state. On boarding, the route search
 * runs again from start to end. compositeDisposable holds every subscription and is disposed in
 * onDestroy.
 */
package com.evroro.kc.customer.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Toast
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.SmoothMoveMarker
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.CancelOrderReq
import com.evroro.kc.customer.bean.GetDriverPositionReturnInfo
import com.evroro.kc.customer.event.ArrivedEvent
import com.evroro.kc.customer.event.GetIn
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.CommonUtil
import com.evroro.kc.customer.util.DrivingRouteOverlay
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceDistance_key
import com.evroro.kc.customer.util.aboutServiceDriverCarName_key
import com.evroro.kc.customer.util.aboutServiceDriverCarNo_key
import com.evroro.kc.customer.util.aboutServiceDriverId_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverPhone_key
import com.evroro.kc.customer.util.aboutServiceDriverStartLat_key
import com.evroro.kc.customer.util.aboutServiceDriverStartLon_key
import com.evroro.kc.customer.util.aboutServiceEndLat_key
import com.evroro.kc.customer.util.aboutServiceEndLon_key
import com.evroro.kc.customer.util.aboutServiceIsPay_key
import com.evroro.kc.customer.util.aboutServiceOrderNo_key
import com.evroro.kc.customer.util.aboutServiceOrderStatus_key
import com.evroro.kc.customer.util.aboutServiceStartLat_key
import com.evroro.kc.customer.util.aboutServiceStartLon_key
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_service.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

/**
 * Ties the route search, the position polling and the status events together through the mutable
 * fields below. Each callback reads and writes those fields from the main thread, since
 * ThreadCompose is applied before subscribe.
 */
class ServiceActivity : BaseActivity() {
    private lateinit var aMap: AMap
    /**
     * Created once in onCreate. It is destroyed and then reused by showCarMarker after every
     * position update, and destroyed again in onDestroy.
     */
    private lateinit var smoothMarker: SmoothMoveMarker
    private var startLat: Double = 0.0
    private var startLon: Double = 0.0
    private var endLat: Double = 0.0
    private var endLon: Double = 0.0
    private var distance: Double = 0.0
    /**
     * Starts from the intent extra and is later overwritten by ArrivedEvent (its status) or GetIn
     * (2). click reads it to decide between cancelling and paying.
     */
    private var orderStatus = 0
    /**
     * Seeds the first route search, then each position poll overwrites it with the driver's latest
     * latitude.
     */
    private var driverLat: Double = 0.0
    private var driverLon: Double = 0.0
    private var isPay = 0
    private var orderNo = ""
    private var driverNameStr = ""
    private var driverPhoneStr = ""
    private var driverIdStr = ""
    private var carName = ""
    private var carNo = ""
    /**
     * Holds the overlay from the latest successful route search. GetIn destroys it before
     * searching again.
     */
    private var rOverlay: DrivingRouteOverlay? = null
    /**
     * Assigned in the polling subscription's onSubscribe so that ArrivedEvent can stop only the
     * polling and leave the RxBus subscription running.
     */
    private lateinit var dis: Disposable
    private val compositeDisposable = CompositeDisposable()
    private lateinit var routeSearch: RouteSearch
    /**
     * All points of the first path from the latest route search. It is cleared before each refill,
     * so it never mixes two routes.
     */
    private var latLonArray = ArrayList<LatLng>()
    /**
     * A two-point window for the car animation: the previous position and the newest one. It is
     * seeded from latLonArray and shifted by each position poll.
     */
    private var runArray = ArrayList<LatLng>()
    /**
     * Chooses the overlay kind in the route callback. It is true while the driver heads to the
     * pickup, and false once the target is the destination.
     */
    private var isGoingToStart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        //init Map
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map.apply { uiSettings.isZoomControlsEnabled = false }
        smoothMarker = SmoothMoveMarker(aMap)
        //init variable
        orderNo = intent.getStringExtra(aboutServiceOrderNo_key)
        driverNameStr = intent.getStringExtra(aboutServiceDriverName_key)
        driverPhoneStr = intent.getStringExtra(aboutServiceDriverPhone_key)
        driverIdStr = intent.getStringExtra(aboutServiceDriverId_key)
        carName = intent.getStringExtra(aboutServiceDriverCarName_key)
        carNo = intent.getStringExtra(aboutServiceDriverCarNo_key)
        orderStatus = intent.getIntExtra(aboutServiceOrderStatus_key, 0)
        startLat = intent.getDoubleExtra(aboutServiceStartLat_key, 0.0)
        startLon = intent.getDoubleExtra(aboutServiceStartLon_key, 0.0)
        endLat = intent.getDoubleExtra(aboutServiceEndLat_key, 0.0)
        endLon = intent.getDoubleExtra(aboutServiceEndLon_key, 0.0)
        distance = intent.getDoubleExtra(aboutServiceDistance_key, 0.0)
        driverLat = intent.getDoubleExtra(aboutServiceDriverStartLat_key, 0.0)
        driverLon = intent.getDoubleExtra(aboutServiceDriverStartLon_key, 0.0)
        isPay = intent.getIntExtra(aboutServiceIsPay_key, 0)
        //view
        driverName.text = driverNameStr
        carType.text = carName + "  " + carNo
        // Stays at (0, 0) with isGoingToStart left true if orderStatus is not 1, 2 or 3, because
        // no branch below sets it.
        val toPoint = LatLonPoint(0.0, 0.0)
        // Status 1 shows the cancel action and the extra layout, and routes the driver to the
        // pickup. Statuses 2 and 3 show pay or paid, depending on isPay, and route to the
        // destination.
        when (orderStatus) {
            1 -> {
                //已出发
                action_title.text = resources.getString(R.string.a507_ddfw)
                commit.setBackgroundColor(ContextCompat.getColor(this@ServiceActivity, R.color.white))
                commit.text = resources.getString(R.string.a100_qxdd)
                txLayout.visibility = View.VISIBLE
                toPoint.latitude = startLat
                toPoint.longitude = startLon
                isGoingToStart = true
            }
            2 -> {
                //服务中
                action_title.text = resources.getString(R.string.fwz)
                commit.setBackgroundColor(ContextCompat.getColor(this@ServiceActivity, R.color.button_color_o))
                commit.text = if (isPay == 0) resources.getString(R.string.a504_qzf) else resources.getString(R.string.yzf)
                commit.setTextColor(ContextCompat.getColor(this@ServiceActivity, R.color.white))
                txLayout.visibility = View.GONE
                toPoint.latitude = endLat
                toPoint.longitude = endLon
                isGoingToStart = false
            }
            3 -> {
                //未完成
                action_title.text = resources.getString(R.string.a504_wcfw)
                commit.setBackgroundColor(ContextCompat.getColor(this@ServiceActivity, R.color.button_color_o))
                commit.text = if (isPay == 0) resources.getString(R.string.a504_qzf) else resources.getString(R.string.yzf)
                commit.setTextColor(ContextCompat.getColor(this@ServiceActivity, R.color.white))
                txLayout.visibility = View.GONE
                toPoint.latitude = endLat
                toPoint.longitude = endLon
                isGoingToStart = false
            }
        }

        //绘制路线
        routeSearch = RouteSearch(this@ServiceActivity).apply {
            // The route always begins at the driver position from the intent. Its end is the
            // status-dependent target chosen above.
            val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(driverLat, driverLon), toPoint)
            // Driving query in the default mode with no waypoints, no avoided areas and no avoided
            // road.
            val query = RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "")
            // The search is asynchronous, so its result reaches the listener registered on the
            // next statement rather than returning here.
            this.calculateDriveRouteAsyn(query)
            this.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
                override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
                    // Any other error code leaves the existing overlay, runArray and car marker as
                    // they were.
                    if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (latLonArray.isNotEmpty())
                            latLonArray.clear()
                        result?.let {
                            result.paths?.let {
                                // Only the first returned path is used. Its steps' polylines are
                                // flattened in order into one point list.
                                val drivePath = result.paths[0]
                                for (step in drivePath.steps) {
                                    for (point in step.polyline) {
                                        latLonArray.add(LatLng(point.latitude, point.longitude))
                                    }
                                }
                                // When isGoingToStart, the overlay follows the searched points
                                // (driver to pickup). Otherwise it is built from the start and end
                                // coordinates only.
                                rOverlay = if (isGoingToStart)
                                    DrivingRouteOverlay(aMap, latLonArray)
                                else {
                                    DrivingRouteOverlay(aMap, LatLng(startLat, startLon), LatLng(endLat, endLon))
                                }
                                // Seeds the car animation with the first two route points, dropping
                                // those of an earlier route. A route with fewer than two points
                                // throws here.
                                runArray.clear()
                                runArray.add(latLonArray[0])
                                runArray.add(latLonArray[1])
                                //车辆Maker
                                showCarMarker()
                            }
                        }
                    }
                }

                override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
                }

                override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
                }

                override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
                }

            })
        }
        //获取司机位置
        val userInfo = PreferenceUtil.getUserInfo()
        // Without a logged-in user id, no polling starts and dis is never assigned.
        userInfo?.userId?.let {
            // repeatWhen re-subscribes 5 seconds after each completed request, and retryWhen 5
            // seconds after a failed one, so the position is fetched until dis is disposed on
            // ArrivedEvent or compositeDisposable is disposed in onDestroy.
            ServiceManager.kcCustomerOrderService.getDriverPosition(it, orderNo)
                    .repeatWhen { Observable.timer(5, TimeUnit.SECONDS).repeat() }
                    .retryWhen { it.delay(5, TimeUnit.SECONDS) }
                    .compose(ThreadCompose())
                    .subscribe({
                        it.handleResult({ info: GetDriverPositionReturnInfo ->
                            driverLat = info.driverLatitude
                            driverLon = info.driverLongitude
                            // scopeDistance is shown as is, and scopeTime is multiplied by 1000
                            // before being passed to the formatter.
                            mile.text = "" + info.scopeDistance
                            time.text = CommonUtil.get_HM_DateTimeString(info.scopeTime * 1000)
                            /**
                             * 0:已预约；
                             * 1:已出发；
                             * 2:服务中，已上车，还未到达目的地；
                             * 3:未完成(服务中断, 一般情况下是到达目的地之前乘客放弃并结束订单. 或客服介入)
                             * 4:已完成
                             * 5:取消
                             * 6:已指派
                             */
                            when (orderStatus) {
                                1 -> rightHint2.visibility = View.VISIBLE
                                2 -> {
                                    leftHint1.text = resources.getString(R.string.jmdd)
                                    rightHint2.visibility = View.VISIBLE
                                }
                                3 -> {
                                    leftHint1.text = resources.getString(R.string.zlc)
                                    rightHint1.text = resources.getString(R.string.gys)
                                }
                            }
                            //车辆移动Maker
                            if (runArray.size >= 2) {
                                //移除司机已经走过路径的点
                                runArray.removeAt(0)
                                //保持轨迹在规定的点上面
                                runArray.add(LatLng(driverLat, driverLon))
                                smoothMarker.destroy()
                                showCarMarker()
                            }
                        }, { _, error ->
                            Toast.makeText(this@ServiceActivity, error, Toast.LENGTH_SHORT).show()
                        })
                    }, { it -> it.printStackTrace() }, {}, { dis = it })
                    .addTo(compositeDisposable)
        }
        //状态改变Rxbus
        RxBus.toObservable().subscribe {
            if (it is ArrivedEvent) {
                orderStatus = it.status
                commit.setBackgroundColor(ContextCompat.getColor(this@ServiceActivity, R.color.button_color_o))
                commit.text = resources.getString(R.string.a504_qzf)
                commit.setTextColor(ContextCompat.getColor(this@ServiceActivity, R.color.white))
                leftHint1.text = resources.getString(R.string.zlc)
                rightHint1.text = resources.getString(R.string.gys)
                txLayout.visibility = View.GONE
                // Stops only the position polling. If isPay is 1, the screen also closes, because
                // there is nothing left to pay.
                dis.dispose()
                action_title.text = resources.getString(R.string.a504_wcfw)
                if(isPay == 1)
                    this@ServiceActivity.finish()
            }else if(it is GetIn){
                orderStatus = 2
                commit.setBackgroundColor(ContextCompat.getColor(this@ServiceActivity, R.color.button_color_o))
                commit.text = resources.getString(R.string.a504_qzf)
                commit.setTextColor(ContextCompat.getColor(this@ServiceActivity, R.color.white))
                leftHint1.text = resources.getString(R.string.jmdd)
                txLayout.visibility = View.GONE
                action_title.text = resources.getString(R.string.fwz)
                //重新绘制路线
                isGoingToStart = false
                rOverlay?.onDestroy()
                rOverlay = null
                val search = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(LatLonPoint(startLat,startLon),LatLonPoint(endLat,endLon)), RouteSearch.DrivingDefault, null, null, "")
                // Reuses the listener registered in onCreate, which clears latLonArray, rebuilds
                // the overlay and reseeds runArray from the new route.
                routeSearch.calculateDriveRouteAsyn(search)
            }
        }.addTo(compositeDisposable)
        commit.setOnClickListener { click(it) }
        call.setOnClickListener { click(it) }
    }

    /**
     * 显示车辆轨迹
     */
    fun showCarMarker() {
        smoothMarker.apply {
            setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
            // The first point is the car's previous position. The nearest-point lookup returns the
            // index of the segment closest to it, and the path is trimmed from there. With
            // runArray [B, D] and drivePoint B, the index is 0, so the whole window [B, D] is
            // animated.
            val drivePoint = runArray[0]
            val pair = SpatialRelationUtil.calShortestDistancePoint(runArray, drivePoint)
            runArray[pair.first] = drivePoint
            val subList = runArray.subList(pair.first, runArray.size)
            setPoints(subList)
            // Five seconds, matching the polling interval, so each animation roughly ends as the
            // next position arrives.
            setTotalDuration(5)
            // An adapter that returns null from both methods supplies no custom view for the
            // marker's info window.
            aMap.setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
                override fun getInfoWindow(marker: Marker): View? {
                    return null
                }

                override fun getInfoContents(marker: Marker): View? {
                    return null
                }
            })
            marker.showInfoWindow()
            startSmoothMove()
        }
    }

    private fun click(v: View) {
        when (v.id) {
            // Opens the dialler with the driver's phone number filled in, so the user still has to
            // place the call.
            R.id.call -> {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$driverPhoneStr")))
            }
            R.id.commit -> {
                // While the driver is still on the way (status 1), the button cancels the order.
                // Otherwise it opens payment, but only while isPay is not 1.
                if (orderStatus == 1) {
                    val userInfo = PreferenceUtil.getUserInfo()
                    userInfo?.userId?.let {
                        // With a blank order number, the click does nothing.
                        if (orderNo.isNotBlank()) {
                            ServiceManager.kcCustomerOrderService.cancelOrder(CancelOrderReq(it, orderNo))
                                    .compose(ThreadCompose())
                                    .doOnSubscribe { showProgress(v.resources.getString(R.string.zztj)) }
                                    .subscribe({
                                        // The progress dialog is dismissed in both the success and
                                        // error paths before the result is handled.
                                        dismissProgress()
                                        it.handleResult({
                                            Toast.makeText(this@ServiceActivity, v.resources.getString(R.string.qxcg), Toast.LENGTH_SHORT).show()
                                            // The screen closes only when the cancel call
                                            // succeeds. A server-side error leaves it open with a
                                            // toast.
                                            this@ServiceActivity.finish()
                                        }, { _, errMsg -> Toast.makeText(this@ServiceActivity, errMsg, Toast.LENGTH_SHORT).show() })

                                    }, {
                                        dismissProgress()
                                        it.printStackTrace()
                                    })
                                    .addTo(compositeDisposable)
                        }
                    }
                } else if (isPay != 1) {
                    // Passes the order and driver details to the payment screen. This screen stays
                    // open underneath.
                    startActivity<ProtectPayActivity>(
                            aboutOrderNumber_key to orderNo,
                            aboutServiceDriverName_key to driverNameStr,
                            aboutServiceDriverCarNo_key to carNo,
                            aboutServiceDriverPhone_key to driverPhoneStr,
                            aboutServiceDriverId_key to driverIdStr)
                }
            }
        }
    }

    /**
     * AMap's MapView must be told of each activity lifecycle step, so every callback here forwards
     * to it after the superclass call.
     */
    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Besides the map, this releases the car animation, the route overlay and every subscription,
     * including position polling, RxBus and any cancel request still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy()
        smoothMarker.destroy()
        rOverlay?.onDestroy()
        compositeDisposable.dispose()
    }

}
