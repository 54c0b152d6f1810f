package com.evroro.kc.customer

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.evroro.kc.customer.bean.ExchangeCouponsReq
import com.evroro.kc.customer.bean.SubmitOrderReq
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.view.main.ChoosePlaceActivity
import com.evroro.kc.customer.view.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

// The main-screen tests' steps: a located user, the main screen, choosing places, seeded orders.

/** Android's last known location, which the AMap location stand-in reads. */
fun fixAt(lat: Double, lng: Double) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })

private var users = 0

/** A new logged-in user (numbered, as random numbers can repeat) with location granted and a fix at 天一广场; gives the id. */
fun locatedUser(): String {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    fixAt(29.8697, 121.5561)
    return loggedIn("1391004%04d".format(++users)).userId!!
}

private val mains = ArrayList<ActivityController<MainActivity>>()

/** The main screen once its car types have come. */
fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { mains.add(it) }
        .setup().get().also { a -> waitUntil { a.load.text != "-" } }

/** Ends the test's main screens, so that they stop listening on the bus, and forgets its user. */
fun closeMains() {
    mains.forEach { it.pause().stop().destroy() }
    mains.clear()
    PreferenceUtil.setUserInfo(null)
}

/** A class of main-screen tests: each starts with a new located user, whose id it keeps, and ends its main screens. */
abstract class MainScreenTests {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var id: String

    @Before
    fun setUp() {
        id = locatedUser()
    }

    @After
    fun tearDown() = closeMains()
}

/** Opens the place screen from [row], searches [name], picks the first hit and submits it. */
fun choose(row: View, name: String) {
    row.performClick()
    val p = launch<ChoosePlaceActivity>(nextStarted())
    p.findViewById<EditText>(R.id.search).setText(name)
    val list = p.findViewById<ListView>(R.id.listView)
    waitUntil { list.visibility == View.VISIBLE }
    shadowOf(list).performItemClick(0)
    waitUntil { p.poiName == name }
    p.findViewById<View>(R.id.submit).performClick()
}

/** Chooses 宁波栎社国际机场 (10 km from 天一广场) as the end and waits for the quote. */
fun MainActivity.toAirport() {
    choose(endLayout, "宁波栎社国际机场")
    waitUntil { localCouponPrice != 0L }
}

/** Coupons the user exchanges for these codes of the server's seed. */
fun exchange(userId: String, vararg codes: String) = codes.forEach {
    ServiceManager.kcCustomerUserService.exchangeCoupons(ExchangeCouponsReq(it, userId)).blockingFirst()
}

fun latestSweet() = ShadowDialog.getLatestDialog() as SweetAlertDialog

/** An order of the user's from 天一广场 to the airport by 快车; accepted by a driver if asked. */
fun seededOrder(userId: String, accepted: Boolean = false): String {
    val no = ServiceManager.kcCustomerOrderService.submitOrder(SubmitOrderReq(userId, 29.8697, 121.5561, 7, 29.8240, 121.4667,
            startPlace = "天一广场", endPlace = "宁波栎社国际机场", orderType = 0)).blockingFirst().data
    if (accepted) TestServer.server.acceptOrder(no)
    return no
}
