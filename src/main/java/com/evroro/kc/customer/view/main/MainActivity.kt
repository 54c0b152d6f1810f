/*
 * Runs the customer's main ordering screen. It gathers a route (start, end and an optional
 * waypoint), a vehicle type from a seven-page pager, an order type from a four-tab bar, a coupon
 * and an appointment time, and sends them to the order service. Input comes from the location
 * client, a per-user websocket, RxBus events and view clicks, and nearly all of it lands in plain
 * fields of the activity. Most changes that leave start, end and vehicle set call
 * beforeOrderSubmit for a fresh quote; its result, like those of the other requests, goes to
 * consumer classes that are handed this activity. Every Rx subscription joins one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.evroro.kc.customer.view.main

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.bigkoo.pickerview.TimePickerView
import com.dhh.websocket.RxWebSocketUtil
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.viewpagerindicator.IconPagerAdapter
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.AddSearchRecordReq
import com.evroro.kc.customer.bean.GetCustomerMeterAllReturnInfo
import com.evroro.kc.customer.bean.SubmitOrderReq
import com.evroro.kc.customer.bean.TextTabEntity
import com.evroro.kc.customer.bean.WebSocketReturnInfo
import com.evroro.kc.customer.event.ArrivedEvent
import com.evroro.kc.customer.event.ChooseCouponEvent
import com.evroro.kc.customer.event.CloseMenuEvent
import com.evroro.kc.customer.event.CloseStayCarEvent
import com.evroro.kc.customer.event.EndPlaceEvent
import com.evroro.kc.customer.event.GetIn
import com.evroro.kc.customer.event.OrderAgain
import com.evroro.kc.customer.event.PassPlaceEvent
import com.evroro.kc.customer.event.StartPlaceEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.*
import com.evroro.kc.customer.view.BaseActivity
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.menu.AboutActivity
import com.evroro.kc.customer.view.menu.CallCenterActivity
import com.evroro.kc.customer.view.menu.FeesActivity
import com.evroro.kc.customer.view.menu.ImageFragment
import com.evroro.kc.customer.view.menu.MyCouponsActivity
import com.evroro.kc.customer.view.menu.MyDriversActivity
import com.evroro.kc.customer.view.menu.OrderRecordActivity
import com.evroro.kc.customer.view.menu.RankingActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
class MainActivity : BaseActivity() {
    /**
     * Serves one ImageFragment per entry of icons, so the pager has seven pages. These line up
     * with the seven titles in arr and the seven slots setText expects in carObj.
     */
    inner class VAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), IconPagerAdapter {
        override fun getItem(position: Int): Fragment {
            // The modulo keeps the index inside icons for any position the pager asks for;
            // getIconResId below uses the same wrap.
            return ImageFragment.newInstance(icons[position % icons.size])
        }

        override fun getCount(): Int {
            return icons.size
        }

        override fun getIconResId(index: Int): Int {
            return icons[index % icons.size]
        }
    }

    /**
     * Read only when a coupon is chosen. While it is 0 or below the coupon's beyondPrice, the
     * coupon is not applied and yhq shows this value through fen2yuan instead. It is public and is
     * not assigned in this class.
     */
    var localCouponPrice = 0L

    /**
     * The option and client are created in onCreate, and onDestroy releases and nulls them.
     */
    private var option: AMapLocationClientOption? = null
    private var locationClient: AMapLocationClient? = null

    /**
     * Index of the selected vehicle page, kept between 0 and icons.size - 1. The pager, top_bar_c
     * and the carObj lookups all read it, so the pager and tab listeners both write it to keep the
     * three in step.
     */
    private var viewPagerPosition = 0

    /**
     * Seven drawables, some repeated. Their count fixes the page count, the right-arrow bound and
     * the carObj size that setText requires.
     */
    private val icons = arrayOf(
        R.drawable.mfr_icon, R.drawable.car_xmbc,
        R.drawable.car_zmbc, R.drawable.pbc, R.drawable.pbc,
        R.drawable.xjc, R.drawable.xjc
    )
    /**
     * Collects every subscription made here so onDestroy can cancel pending requests, the
     * websocket and the RxBus listener together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Created in onCreate before the websocket subscription, whose messages it parses.
     */
    private lateinit var gson: Gson

    /**
     * Vehicle types for the pager. Page i is shown through setText(carObj[i]) only when the list
     * holds exactly icons.size entries; with a shorter or longer list, page changes leave the
     * detail fields and mainCarId untouched.
     */
    var carObj: List<GetCustomerMeterAllReturnInfo> = ArrayList()

    /**
     * 0 means no vehicle chosen. Quotes are skipped and both submit buttons show a warning until
     * setText stores a non-zero id.
     */
    private var mainCarId = 0
    /**
     * Coordinates use 0.0 as "not set". The quote check and both submit checks need all four start
     * and end values to differ from 0.0.
     */
    private var startLat = 0.0
    private var startLon = 0.0
    private var endLat = 0.0
    private var endLon = 0.0
    /**
     * Waypoint coordinates, 0.0 when there is none. They go to the confirm screen and the order
     * request, but never into the quote request.
     */
    private var passLat = 0.0
    private var passLon = 0.0
    /**
     * Sent as talkMsg on submit, and replaced by "无" when blank.
     */
    private var someMsg = ""
    /**
     * Current coupon number. For quotes triggered by route, vehicle or tab changes, a blank value
     * or "X" is passed as null. The confirm screen, the coupon picker and submitOrder receive it
     * unchanged.
     */
    var couponNo = ""
    /**
     * Appointment time in epoch milliseconds from the picker. 0 means none and is sent to
     * submitOrder as null.
     */
    private var time = 0L
    private var startPlace = ""
    private var startPlaceDetail = ""
    private var endPlace = ""
    private var endPlaceDetail = ""
    private var passPlace = ""
    private var passPlaceDetail = ""
    /**
     * Amount of the applied coupon, passed as couponPrice with quotes. It is reset to 0 when "X"
     * is chosen.
     */
    private var couponsMoney = 0L

    /**
     * Held so onPause can dismiss the dialog. Each press of xzty builds a new picker and replaces
     * this reference.
     */
    private var picker: TimePickerView? = null
    /**
     * Set from the chosen coupon together with couponsMoney and couponNo.
     */
    private var beyondPrice = 0L

    /**
     * Index of the selected top_bar_a tab (0 to 3). It is sent with quotes, to the confirm screen
     * and with the order.
     */
    internal var orderType = 0

    /**
     * Titles for top_bar_c, in the same order as icons. It must be filled before the meter request
     * starts, because that request's error path binds it to the tab bar.
     */
    lateinit var arr: Array<String>

    /**
     * Builds the views, then starts location and registers the listeners. For a logged-in user it
     * opens the websocket and the unfinished-order check, then loads vehicle types and subscribes
     * to RxBus last. gson and arr are assigned before the callbacks that read them are registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        action_title.text = resources.getString(R.string.wzkc)
        // If no user is stored, the text is set to null and the view shows nothing.
        phone_number.text = PreferenceUtil.getUserInfo()?.mobilephone


        gson = Gson()

        arr =
                arrayOf(
                    resources.getString(R.string.a001_mfr),
                    resources.getString(R.string.a001_xmbc),
                    resources.getString(R.string.a001_dmbc),
                    resources.getString(R.string.a001_xpb),
                    resources.getString(R.string.a001_dpb),
                    resources.getString(R.string.jsy),
                    resources.getString(R.string.kc)
                )


        // The adapter must be on the pager before top_bar_c.setViewPager binds the two in the
        // meter error path.
        viewPager.adapter = VAdapter(supportFragmentManager)

        // Four order-type tabs. The listener below stores the selected position as orderType, so
        // the tab order here defines the orderType values sent to the server.
        top_bar_a.setTabData(
            arrayListOf(
                TextTabEntity(resources.getString(R.string.a001_jsc)), TextTabEntity(
                    resources.getString(R.string.a001_sfc)
                ),
                TextTabEntity(resources.getString(R.string.a001_jjc)),
                TextTabEntity(resources.getString(R.string.a001_gd))
            )
        )

        // The client gets the application context rather than this activity. It is set for
        // continuous high-accuracy updates every 10,000 ms, with address lookup, Wi-Fi scanning,
        // no GPS preference and a 30,000 ms network timeout. The listener below stops updates once
        // the start point is filled.
        locationClient = AMapLocationClient(this.applicationContext)
        option = AMapLocationClientOption()
        option?.run {
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //是否返回地址信息
            isNeedAddress = true
            //是否单次定位
            isOnceLocation = false
            isWifiScan = true
            interval = 10000L
            isGpsFirst = false
            httpTimeOut = 30000L
        }

        // The option is applied before startLocation so the first request already uses it.
        locationClient?.setLocationOption(option)
        // 启动定位
        locationClient?.startLocation()

        // Turns on the websocket helper's own logging.
        RxWebSocketUtil.getInstance().setShowLog(true)

        // Every clickable view below funnels into click, which switches on the view id.
        ddjl.setOnClickListener { click(it) }
        wdsj.setOnClickListener { click(it) }
        wdyhq.setOnClickListener { click(it) }
        sfbz.setOnClickListener { click(it) }
        phb.setOnClickListener { click(it) }
        kfzx.setOnClickListener { click(it) }
        fx.setOnClickListener { click(it) }
        gy.setOnClickListener { click(it) }
        logout.setOnClickListener { click(it) }
        open_left.setOnClickListener { click(it) }
        leftButton.setOnClickListener { click(it) }
        rightButton.setOnClickListener { click(it) }
        startLayout.setOnClickListener { click(it) }
        endLayout.setOnClickListener { click(it) }
        coupon.setOnClickListener { click(it) }
        tjd_del.setOnClickListener { click(it) }
        takeSomeMsgButton.setOnClickListener { click(it) }
        submit.setOnClickListener { click(it) }
        stay_layout.setOnClickListener { click(it) }
        xzty.setOnClickListener { click(it) }
        tab_left_button.setOnClickListener { click(it) }
        tab_right_button.setOnClickListener { click(it) }
        passLayout.setOnClickListener { click(it) }
        showPassBtn.setOnClickListener { click(it) }

        // A different order type changes the quote, so a new one is requested once start, end and
        // vehicle are set. Reselecting the same tab does nothing.
        top_bar_a.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                orderType = position

                // The same readiness test guards every quote trigger except the coupon picker: all
                // four start and end coordinates and mainCarId must be non-zero.
                if (startLat != 0.0 && startLon != 0.0 && endLat != 0.0 && endLon != 0.0 && mainCarId != 0) {
                    beforeOrderSubmit(
                        if (couponNo.isBlank() || couponNo == "X") null else couponNo, couponsMoney
                    )
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Tapping a vehicle tab moves the pager. If carObj lines up with icons, it also shows that
        // vehicle and requotes through setText.
        top_bar_c.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPagerPosition = position
                viewPager.currentItem = viewPagerPosition
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Swiping mirrors the page into top_bar_c. Together with the tab listener, this keeps
            // viewPagerPosition, the pager and the tab bar on the same vehicle.
            override fun onPageSelected(position: Int) {
                viewPagerPosition = position
                top_bar_c.setCurrentTab(position)
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }
            }
        })

        // A fix fills the start point only while it is still unset; once start is set, the next
        // successful fix stops location. Example: fix one at startup sets start from poiName and
        // address, and fix two ten seconds later stops updates. If a StartPlaceEvent set the start
        // first, the next fix stops updates without overwriting it.
        locationClient?.setLocationListener { aMapLocation ->
            if (aMapLocation != null) {
                if (aMapLocation.errorCode == 0) {
                    if (startLat == 0.0 || startLon == 0.0) {
                        startLat = aMapLocation.latitude
                        startLon = aMapLocation.longitude
                        start_point.text = aMapLocation.poiName
                        start_point_detail.text = aMapLocation.address
                        startPlace = aMapLocation.poiName
                        startPlaceDetail = aMapLocation.address
                    } else {
                        locationClient?.stopLocation()
                    }
                } else {
                    // Any non-zero error code is logged with its info text; code 12 also shows a
                    // toast.
                    if (aMapLocation.errorCode == 12) {
                        Toast.makeText(this, resources.getString(R.string.unau_gps), Toast.LENGTH_SHORT)
                            .show()
                    }
                    Logger.e("${aMapLocation.errorCode},${aMapLocation.errorInfo}")
                }
            }
        }

        // Runs only for a stored user with a userId. Without one, neither the websocket nor the
        // unfinished-order check starts.
        PreferenceUtil.getUserInfo()?.userId?.let {
            // The socket URL is WEBSOCKET_URL followed by the userId, with a 300-second setting.
            // Each text message is parsed and its status becomes an RxBus event: 1 sends
            // CloseStayCarEvent with the orderNo, 2 sends GetIn, and 3 and 4 send ArrivedEvent
            // carrying that number. Other statuses are ignored, and messages with no string are
            // skipped.
            RxWebSocketUtil
                .getInstance()
                .getWebSocketInfo(WEBSOCKET_URL + it, 300, TimeUnit.SECONDS)
                .subscribe(
                    { info ->
                        val message = info.string
                        if (message != null) {
                            Logger.e("gson.fromJson-->$message")
                            // If parsing throws inside this consumer, RxJava hands the exception
                            // to the error consumer below, which logs it, and the subscription
                            // ends.
                            val infos = gson.fromJson(message, WebSocketReturnInfo::class.java)
                            when (infos.status) {
                                1 -> RxBus.send(CloseStayCarEvent(infos.orderNo))
                                2 -> RxBus.send(GetIn())
                                3 -> RxBus.send(ArrivedEvent(3))
                                4 -> RxBus.send(ArrivedEvent(4))
                                else -> {
                                }
                            }
                        }
                    }, {
                        Logger.e("${it.message}")
                    }
                )
                .addTo(compositeDisposable)

            // Asks whether the user has an unfinished order. OnCreateChoiceConsumer handles the
            // answer with this activity, and OnCreateChoiceErrorPrinter handles errors.
            ServiceManager.kcCustomerOrderService
                .isHaveNotFinish(it)
                .compose(ThreadCompose())
                .subscribe(OnCreateChoiceConsumer(this), OnCreateChoiceErrorPrinter)
                .addTo(compositeDisposable)
        }

        // 获取所有车型信息


        ServiceManager.kcCustomerUserService.getCustomerMeterAll().compose(ThreadCompose())
            .doOnSubscribe {
                // The progress dialog opens on subscribe. OnCreateMeterConsumer handles the
                // vehicle list, and the error path below closes the dialog.
                showProgress(resources.getString(R.string.zzjz))
            }.subscribe(OnCreateMeterConsumer(this), {
                it.printStackTrace()
                dismissProgress()
                // On failure the tab bar is still bound to the pager with the titles in arr, so
                // the vehicle titles appear even though the list failed to load.
                top_bar_c.setViewPager(viewPager, arr)
            }).addTo(compositeDisposable)


        // 监听事件

        RxBus.toObservable().subscribe {
            // Events from other screens update route, coupon, repeat-order and menu state; other
            // event types are ignored. Each handler writes to the views directly.
            when (it) {
                is StartPlaceEvent -> {
                    startLat = it.lat
                    startLon = it.lon
                    start_point.text = it.poiName
                    start_point_detail.text = it.address
                    startPlace = it.poiName
                    startPlaceDetail = it.address
                    addSearchRecord(0)

                    if (startLat != 0.0 && startLon != 0.0 && endLat != 0.0 && endLon != 0.0 && mainCarId != 0) {

                        beforeOrderSubmit(
                            if (couponNo.isBlank() || couponNo == "X") null else couponNo, couponsMoney
                        )
                    }
                }
                is EndPlaceEvent -> {
                    // Mirrors the start case for the end point, saved as search record type 1.
                    endLat = it.lat
                    endLon = it.lon
                    end_point.text = it.poiName
                    end_point_detail.text = it.address
                    endPlace = it.poiName
                    endPlaceDetail = it.address
                    addSearchRecord(1)

                    if (startLat != 0.0 && startLon != 0.0 && endLat != 0.0 && endLon != 0.0 && mainCarId != 0) {

                        beforeOrderSubmit(
                            if (couponNo.isBlank() || couponNo == "X") null else couponNo, couponsMoney
                        )
                    }
                }
                is PassPlaceEvent -> {
                    // A waypoint only updates its fields and labels. It is not saved as a search
                    // record and triggers no quote, since the quote request carries no waypoint.
                    passLat = it.lat
                    passLon = it.lon
                    end_point1.text = it.poiName
                    end_point_detail1.text = it.address
                    passPlace = it.poiName
                    passPlaceDetail = it.address
                }
                is ChooseCouponEvent -> {
                    // Both branches request a quote without the readiness test used by the other
                    // triggers.
                    if (it.no == "X") {
                        // "X" is passed on as the coupon number itself, not as null, with a price
                        // of 0. So the quote takes the non-null branch in beforeOrderSubmit. The
                        // stored coupon and its amount are dropped at once.
                        couponNo = it.no
                        couponsMoney = 0L
                        beforeOrderSubmit(it.no, 0L)
                    } else {
                        // The coupon applies only when localCouponPrice is non-zero and at least
                        // the coupon's beyondPrice. Example: with localCouponPrice 5000 and
                        // beyondPrice 8000, 5000 < 8000, so yhq shows 5000 through fen2yuan and
                        // couponNo, couponsMoney and beyondPrice keep their old values. With 10000
                        // instead, the coupon is stored and requoted.
                        if (localCouponPrice == 0L || localCouponPrice < it.beyondPrice) {
                            yhq.text = "￥${localCouponPrice.fen2yuan()}"
                        } else {
                            couponsMoney = it.price
                            couponNo = it.no
                            beyondPrice = it.beyondPrice
                            // Here it.no is never "X", so the price argument is always
                            // couponsMoney; only a blank number still becomes null.
                            beforeOrderSubmit(
                                if (couponNo.isBlank() || couponNo == "X") null else couponNo,
                                if (couponNo == "X") 0L else couponsMoney
                            )
                        }
                    }
                }
                is OrderAgain -> {
                    // Restores a previous order: tab, vehicle page, start, end and waypoint. The
                    // mainCarId field changes only through setText, so this handler does not
                    // assign it.
                    top_bar_a.currentTab = it.orderType
                    orderType = it.orderType

                    // A mainCarId of 5 opens page 0, and any other value is used as the page
                    // index, so 3 opens page 3. ViewPager clamps indexes outside 0 to 6 to the
                    // nearest page.
                    when (it.mainCarId) {
                        5 -> viewPager.currentItem = 0
                        else -> viewPager.currentItem = it.mainCarId
                    }
                    startLat = it.startLatitude.toDouble()
                    startLon = it.startLongitude.toDouble()
                    endLat = it.endLatitude.toDouble()
                    endLon = it.endLongitude.toDouble()
                    startPlace = it.startPlace
                    startPlaceDetail = it.startInfoPlace
                    start_point.text = startPlace
                    start_point_detail.text = startPlaceDetail
                    endPlace = it.endPlace
                    endPlaceDetail = it.endInfoPlace
                    end_point.text = endPlace
                    end_point_detail.text = endPlaceDetail
                    // The waypoint is restored only when both centre coordinates are non-blank.
                    // Otherwise it is cleared exactly as tjd_del clears it, so the two resets must
                    // change together.
                    if (it.centerLatitude.isNotBlank() && it.centerLongitude.isNotBlank()) {
                        passLayout.visibility = View.VISIBLE
                        green1.visibility = View.VISIBLE
                        end_point1.text = it.centerPlace
                        end_point_detail1.text = it.centerInfoPlace

                        passLon = it.centerLongitude.toDouble()
                        passLat = it.centerLatitude.toDouble()
                        passPlace = it.centerPlace
                        passPlaceDetail = it.centerInfoPlace
                    } else {
                        passLat = 0.0
                        passLon = 0.0
                        passPlace = ""
                        passPlaceDetail = getString(R.string.a001_tjd)
                        end_point1.text = "${getString(R.string.qn)}"
                        end_point_detail1.text = ""
                        passLayout.visibility = View.GONE
                        green1.visibility = View.GONE
                    }



                    if (startLat != 0.0 && startLon != 0.0 && endLat != 0.0 && endLon != 0.0 && mainCarId != 0) {

                        beforeOrderSubmit(
                            if (couponNo.isBlank() || couponNo == "X") null else couponNo, couponsMoney
                        )
                    }
                }
                is CloseMenuEvent -> if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    drawer_layout.closeDrawer(Gravity.LEFT)
                }
            }
        }.addTo(compositeDisposable)
    }

    /**
     * The menu key toggles the left drawer and still returns the superclass result. Other keys go
     * straight to the superclass.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU//菜单键
            -> {
                if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    drawer_layout.closeDrawer(Gravity.LEFT)
                } else {
                    drawer_layout.openDrawer(Gravity.LEFT)
                }
                super.onKeyUp(keyCode, event)
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Dismissing here keeps the time picker dialog from staying up while the screen is not in
     * front.
     */
    override fun onPause() {
        super.onPause()
        picker?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // On each resume, for a logged-in user, requests page 1 with one entry of orders in status
        // aboutRecord_PDZ, which MainActivityOnResumeConsumer handles. On error the inputs are
        // re-enabled and stay_layout is hidden. Every call adds another disposable to the shared
        // set.
        PreferenceUtil.getUserInfo()?.userId?.let {
            ServiceManager.kcCustomerOrderService.getUserOrderList(it, aboutRecord_PDZ, 1, 1).compose(
                ThreadCompose()
            ).subscribe(MainActivityOnResumeConsumer(this), {
                isEnable(true)
                it.printStackTrace()
                stay_layout.visibility = View.GONE
            }).addTo(compositeDisposable)

        }
    }

    /**
     * Disposing first cancels callbacks that would write to the views. The location client is then
     * stopped, destroyed and dropped along with its option.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        option = null
    }

    /**
     * Handles every click registered in onCreate by view id. The two submit branches return early
     * after showing a warning.
     */
    private fun click(view: View) {
        when (view.id) {
            // The tab arrows stop at the first and last page and do not call setText themselves.
            // Changing the pager's current item fires the page listener, and that listener calls
            // it.
            R.id.tab_left_button -> {
                if (viewPagerPosition != 0) {
                    viewPagerPosition--
                    top_bar_c.currentTab = viewPagerPosition
                    viewPager.currentItem = viewPagerPosition
                }

            }
            R.id.tab_right_button -> {
                if (viewPagerPosition != icons.size - 1) {
                    viewPagerPosition++
                    top_bar_c.currentTab = viewPagerPosition
                    viewPager.currentItem = viewPagerPosition
                }

            }
            // The login screen is started before the stored user is cleared and the app exits
            // through exitApp.
            R.id.logout -> {
                startActivity<LoginActivity>()
                PreferenceUtil.setUserInfo(null)
                exitApp()
            }
            // Opens the place picker in start mode with the current coordinates, title and detail.
            // The end and pass branches do the same with their own mode keys and fields.
            R.id.startLayout -> startActivity<ChoosePlaceActivity>(
                aboutChoosePlace_key to aboutChoosePlace_start,
                aboutChoosePlace_lat to startLat,
                aboutChoosePlace_lon to startLon,
                aboutChoosePlace_title to startPlace,
                aboutChoosePlace_content to startPlaceDetail
            )
            R.id.endLayout -> startActivity<ChoosePlaceActivity>(
                aboutChoosePlace_key to aboutChoosePlace_end,
                aboutChoosePlace_lat to endLat,
                aboutChoosePlace_lon to endLon,
                aboutChoosePlace_title to endPlace,
                aboutChoosePlace_content to endPlaceDetail
            )
            R.id.passLayout -> startActivity<ChoosePlaceActivity>(
                aboutChoosePlace_key to aboutChoosePlace_pass,
                aboutChoosePlace_lat to passLat,
                aboutChoosePlace_lon to passLon,
                aboutChoosePlace_title to passPlace,
                aboutChoosePlace_content to passPlaceDetail
            )
            // Only reveals the waypoint row; its stored values stay as they were.
            R.id.showPassBtn -> {
                passLayout.visibility = View.VISIBLE
                green1.visibility = View.VISIBLE


            }
            // Clears the waypoint: coordinates go back to 0.0, the place becomes empty, the detail
            // takes a placeholder string and the row is hidden.
            R.id.tjd_del -> {
                passLat = 0.0
                passLon = 0.0
                passPlace = ""
                passPlaceDetail = getString(R.string.a001_tjd)
                end_point1.text = "${getString(R.string.qn)}"
                end_point_detail1.text = ""
                passLayout.visibility = View.GONE
                green1.visibility = View.GONE
            }
            // The picker receives the current coupon number, which may be blank or "X".
            R.id.coupon -> startActivity<ChooseCouponActivity>(aboutChooseCouponNo_key to couponNo)
            // Unlike the tab arrows, these buttons call setText directly after moving the pager.
            // On the first or last page the index stays put, but the pager, tab bar and setText
            // updates still run.
            R.id.leftButton -> {
                if (viewPagerPosition == 0) {
                    viewPagerPosition = 0
                } else {
                    viewPagerPosition--
                }
                viewPager.currentItem = viewPagerPosition
                top_bar_c.setCurrentTab(viewPagerPosition)
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }

            }
            R.id.rightButton -> {
                if (viewPagerPosition == icons.size - 1) {
                    viewPagerPosition = icons.size - 1
                } else {
                    viewPagerPosition++
                }
                viewPager.currentItem = viewPagerPosition
                top_bar_c.setCurrentTab(viewPagerPosition)
                if (carObj.isNotEmpty() && carObj.size == icons.size) {
                    setText(carObj[viewPagerPosition])
                }
            }
            // A new time picker is built on every press. It shows year, month, day, hour and
            // minute with seconds hidden, and the minute and second labels are empty.
            R.id.xzty -> {
                val builder =
                    TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, _ ->
                        picker?.dismissImmediately()
                        // Only times at or after now are kept. Example: a choice 90,000 ms ahead
                        // gives a difference of 90,000, so time is stored and shown. A choice a
                        // minute in the past gives a negative difference and a warning, and the
                        // old time stays.
                        if (date.time - System.currentTimeMillis() >= 0) {
                            time = date.time
                            tysj.text = CommonUtil.get_YMD_DateTimeString(time)
                        } else {
                            showWarning(R.string.ts, R.string.qxzsjd, R.string.qd)
                        }
                    }).apply {
                        setType(booleanArrayOf(true, true, true, true, true, false))
                        setLabel(
                            resources.getString(R.string.nian),
                            resources.getString(R.string.yue),
                            resources.getString(R.string.ri),
                            resources.getString(R.string.shi),
                            "",
                            ""
                        )
                        setCancelColor(Color.BLACK)
                        setSubmitColor(Color.BLACK)
                    }
                picker = builder.build()
                picker?.run {
                    setDate(Calendar.getInstance())
                    show()
                }

            }
            // 校验车型与起终点后进入订单确认页
            R.id.takeSomeMsgButton -> {
                if (mainCarId == 0) {
                    showWarning(R.string.ts, R.string.qxzcllx, R.string.qd)
                    return
                }

                // A place also counts as missing while its label still equals the placeholder
                // string resource, even when the coordinates are non-zero.
                if (startLat == 0.0 || startLon == 0.0 || endLat == 0.0 || endLon == 0.0 ||
                    start_point.text == resources.getString(R.string.a001_qd) || start_point_detail.text ==
                    resources.getString(R.string.dqwz) || end_point.text == resources.getString(R.string.a001_zd)
                    || end_point_detail.text == resources.getString(R.string.qn)
                ) {
                    showWarning(R.string.ts, R.string.qsznddd, R.string.qd)
                    return
                }

                // The confirm screen receives the displayed coupon text from yhq rather than a
                // number, along with every route, vehicle, time and waypoint field.
                startActivity<ConfirmOrderActivity>(
                    aboutSubmitOrderType_key to orderType,
                    aboutSubmitOrderMainCarId_key to mainCarId,
                    aboutSubmitOrderStartLat_key to startLat,
                    aboutSubmitOrderStartLon_key to startLon,
                    aboutSubmitOrderStartPlace_key to startPlace,
                    aboutSubmitOrderStartPlaceDetail_key to startPlaceDetail,
                    aboutSubmitOrderEndLat_key to endLat,
                    aboutSubmitOrderEndLon_key to endLon,
                    aboutSubmitOrderEndPlace_key to endPlace,
                    aboutSubmitOrderEndPlaceDetail_key to endPlaceDetail,
                    aboutSubmitOrderCouponsNo_key to couponNo,
                    aboutSubmitOrderPriceStr_key to yhq.text,
                    aboutSubmitOrderTime_key to time,
                    aboutSubmitOrderPassLat_key to passLat,
                    aboutSubmitOrderPassLon_key to passLon,
                    aboutSubmitOrderPassPlace_key to passPlace,
                    aboutSubmitOrderPassPlaceDetail_key to passPlaceDetail
                )
            }
            R.id.open_left -> {
                if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    drawer_layout.closeDrawer(Gravity.LEFT)
                } else {
                    drawer_layout.openDrawer(Gravity.LEFT)
                }
            }
            R.id.ddjl -> startActivity<OrderRecordActivity>()
            R.id.stay_layout -> startActivity<OrderRecordActivity>()
            R.id.wdsj -> startActivity<MyDriversActivity>()
            R.id.wdyhq -> startActivity<MyCouponsActivity>()
            R.id.sfbz -> startActivity<FeesActivity>()
            R.id.phb -> startActivity<RankingActivity>()
            R.id.kfzx -> startActivity<CallCenterActivity>()
            // Shares a web link built from string resources and the app logo, offering only the
            // two WEIXIN targets. Each outcome shows a toast, and errors also print the stack
            // trace.
            R.id.fx -> {
                ShareAction(this).withMedia(
                    UMWeb(getResources().getString(R.string.shareUrl),getResources().getString(R.string.wzkc),
                        getResources().getString(R.string.shareText),UMImage(this,R.mipmap.logo))
                )
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(object : UMShareListener{
                        override fun onResult(p0: SHARE_MEDIA?) {
                            Toast.makeText(this@MainActivity,
                                getResources().getString(R.string.shareSuccess),Toast.LENGTH_SHORT).show()
                        }

                        override fun onCancel(p0: SHARE_MEDIA?) {
                            Toast.makeText(this@MainActivity,
                                getResources().getString(R.string.shareCancel),Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                            Toast.makeText(this@MainActivity,
                                "${getResources().getString(R.string.shareFailed)}:${p1?.message}",Toast.LENGTH_SHORT).show()
                            p1?.printStackTrace()
                        }

                        override fun onStart(p0: SHARE_MEDIA?) {
                        }

                    }).open()
            }
            R.id.gy -> startActivity<AboutActivity>()
            // Runs the same checks as takeSomeMsgButton, then sends the order straight to the
            // order service without the confirm screen.
            R.id.submit -> {
                if (mainCarId == 0) {
                    showWarning(R.string.ts, R.string.qxzcllx, R.string.qd)
                    return
                }

                if (startLat == 0.0 || startLon == 0.0 || endLat == 0.0 || endLon == 0.0 ||
                    start_point.text == resources.getString(R.string.a001_qd) || start_point_detail.text ==
                    resources.getString(R.string.dqwz) || end_point.text == resources.getString(R.string.a001_zd)
                    || end_point_detail.text == resources.getString(R.string.qn)
                ) {
                    showWarning(R.string.ts, R.string.qsznddd, R.string.qd)
                    return
                }

                // Nothing is sent when no user is stored.
                PreferenceUtil.getUserInfo()?.userId?.let {
                    val info = SubmitOrderReq().apply {
                        this.userId = it
                        this.startLatitude = startLat
                        this.startLongitude = startLon
                        this.mainCarId = this@MainActivity
                            .mainCarId
                        this.endLatitude = endLat
                        this.endLongitude = endLon
                        // A time of 0 means no appointment and is sent as null.
                        this.appointmentTime = if (time != 0L) {
                            time
                        } else {
                            null
                        }
                        this.startPlace = this@MainActivity.startPlace
                        this.endPlace = this@MainActivity.endPlace
                        this.couponsNo = this@MainActivity.couponNo
                        this.talkMsg = if (someMsg.isBlank()) {
                            "无"
                        } else {
                            someMsg
                        }
                        this.orderType = this@MainActivity.orderType
                        // The customer phone is sent as an empty string.
                        this.customerMobilephone = ""

                        this.startInfoPlace = startPlaceDetail
                        this.endInfoPlace = endPlaceDetail

                        // With no waypoint, 0.0 coordinates are sent together with whatever
                        // waypoint place and detail are stored.
                        this.waypointLatitude = passLat
                        this.waypointLongitude = passLon
                        this.waypointPlace = passPlace
                        this.waypointInfoPlace = passPlaceDetail
                    }

                    // ClickSubmitConsumer receives this activity and the clicked view. The error
                    // path re-enables submit and closes the progress dialog.
                    ServiceManager.kcCustomerOrderService.submitOrder(info)
                        .compose(ThreadCompose()).doOnSubscribe {
                            // Submit is disabled on subscribe and re-enabled on any result or error.
                            submit.isEnabled = false
                            showProgress(resources.getString(R.string.zztj))
                        }.subscribe(ClickSubmitConsumer(this, view), {
                            submit.isEnabled = true
                            it.printStackTrace()
                            dismissProgress()
                        }).addTo(compositeDisposable)
                }

            }
        }
    }

    /**
     * Called with the vehicle for the selected page. It stores the vehicle's id as mainCarId,
     * fills load, volume and size, and requotes if the route is complete. An id of 0 leaves the
     * vehicle unchosen and skips the quote.
     */
    fun setText(info: GetCustomerMeterAllReturnInfo) {
        mainCarId = info.id
        load.text = info.load
        volume.text = info.volume
        longAndWide.text = info.size

        if (startLat != 0.0 && startLon != 0.0 && endLat != 0.0 && endLon != 0.0 && mainCarId != 0) {

            beforeOrderSubmit(
                if (couponNo.isBlank() || couponNo == "X") null else couponNo, couponsMoney
            )
        }
    }

    /**
     * Turns the start, end, coupon and submit views on or off together; the onResume error path
     * calls it with true.
     */
    fun isEnable(isEnable: Boolean) {
        startLayout.isEnabled = isEnable
        endLayout.isEnabled = isEnable
        coupon.isEnabled = isEnable
        submit.isEnabled = isEnable
    }

    // 获取用户券、费用详情

    private fun beforeOrderSubmit(couponNo: String?, couponPrice: Long) {
        // Needs a stored user. The request sends start as point A and end as point B, plus
        // orderType, mainCarId and the coupon number and price. BeforeOrderSubmitConsumer gets
        // this activity, the price and the number, with null turned into "". Example: "X" from the
        // picker arrives here as "X" with price 0, while a blank couponNo arrives as null and
        // reaches the consumer as "".
        PreferenceUtil.getUserInfo()?.userId?.let {
            ServiceManager.kcCustomerOrderService.getOrderBeforeSubmit(
                longitudeA = startLon,
                longitudeB = endLon,
                latitudeB = endLat,
                latitudeA = startLat,
                orderType = orderType,
                mainCarId = mainCarId,
                couponPrice = couponPrice,
                couponsNo = couponNo,
                userId = it
            )
                .compose(ThreadCompose())
                .doOnSubscribe {
                    // Submit is disabled while a quote is pending. The consumer and the error
                    // path re-enable it.
                    submit.isEnabled = false
                }
                .subscribe(BeforeOrderSubmitConsumer(this, couponPrice, couponNo ?: ""), {
                    submit.isEnabled = true
                    it.printStackTrace()
                }).addTo(compositeDisposable)
        }
    }

    /**
     * Type 0 records the start point and any other value the end point. A failed result is
     * logged and errors are printed.
     */
    private fun addSearchRecord(type: Int){
        // type picks start or end for all four place fields: type 0 sends startLat, startLon,
        // startPlace and startPlaceDetail, and type 1 sends the end values. The same type goes
        // into the record, and AddSearchRecordHandler and AddSearchRecordErrorPrinter take the
        // result.
        PreferenceUtil.getUserInfo()?.userId?.let {
            ServiceManager.kcCustomerOrderService.addSearchRecord(
                AddSearchRecordReq(
                    userId = it,
                    lat = if (type == 0) {
                        startLat
                    } else {
                        endLat
                    },
                    lng = if (type == 0) {
                        startLon
                    } else {
                        endLon
                    },
                    place = if (type == 0) {
                        startPlace
                    } else {
                        endPlace
                    },
                    placeInfo = if (type == 0) {
                        startPlaceDetail
                    } else {
                        endPlaceDetail
                    },
                    type = type
                )
            )
                .compose(ThreadCompose())
                .subscribe(AddSearchRecordHandler, AddSearchRecordErrorPrinter)
                .addTo(compositeDisposable)
        }
    }
}
