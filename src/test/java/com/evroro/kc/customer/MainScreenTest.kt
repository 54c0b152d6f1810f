/*
 * Tests of MainActivity, each run for a fresh user that MainScreenTests logs in with location
 * granted and a fix at 天一广场. They cover the car-type strip and its sizes, the first location fix,
 * choosing start, end and waypoint, fare quotes and coupons, appointments, submitting, pending
 * orders, status pushes from TestServer that become RxBus events, the side menu and sharing.
 * Screens the main activity starts are read from the next started intent and launched where
 * needed. Server replies are asynchronous, so checks that depend on them go through waitUntil,
 * while ShadowLooper idling drives timed main-thread work.
 */
package com.evroro.kc.customer

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.event.ArrivedEvent
import com.evroro.kc.customer.event.ChooseCouponEvent
import com.evroro.kc.customer.event.CloseStayCarEvent
import com.evroro.kc.customer.event.GetIn
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.*
import com.evroro.kc.customer.view.LoginActivity
import com.evroro.kc.customer.view.main.*
import com.evroro.kc.customer.view.menu.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

/** The main screen's jobs, one test each, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : MainScreenTests() {
    /**
     * Load, volume and dimensions as shown for the current car type.
     */
    private fun MainActivity.sizes() = listOf(load.text, volume.text, longAndWide.text)

    @Test
    fun carTypesFillTheStripTheLastIsChosenAndAnotherShowsItsSizes() {
        val a = openMain()
        // The strip's first child holds one tab per car type, in page order.
        val strip = a.top_bar_c.getChildAt(0) as ViewGroup
        assertEquals(listOf("蜜蜂人", "小面包车", "大面包车", "小平板", "大平板", "驾驶员", "快车"),
                (0 until strip.childCount).map { (strip.getChildAt(it) as TextView).text })
        // The last type, index 6, is chosen at start.
        assertEquals(6, a.viewPager.currentItem)
        assertEquals(listOf("4人", "0.5方", "五座轿车"), a.sizes())
        // Tapping a tab shows that type's sizes, and paging the view pager to a type does the
        // same.
        strip.getChildAt(1).performClick()
        assertEquals(listOf("0.6吨", "2.6方", "1.8*1.3*1.1米"), a.sizes())
        a.viewPager.currentItem = 2
        assertEquals("1吨", a.load.text)
        // The arrow buttons step one type back and forward: from page 2, left goes to 1 and right
        // returns to 2.
        a.leftButton.performClick()
        assertEquals("0.6吨", a.load.text)
        a.tab_right_button.performClick()
        assertEquals("1吨", a.load.text)
    }

    @Test
    fun theFirstFixFillsTheStartAndTheNextStopsTheUpdates() {
        val a = openMain()
        assertEquals(listOf("天一广场", "海曙区中山东路188号"), listOf(a.start_point.text, a.start_point_detail.text))
        // A later fix at another place leaves the start alone; only the first fix fills it.
        fixAt(29.8630, 121.5410)
        ShadowLooper.idleMainLooper(10, SECONDS)
        assertEquals("天一广场", a.start_point.text)
        // Stopped: a fix without permission would now toast.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowLooper.idleMainLooper(30, SECONDS)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun startEndAndWaypointAreChosenOnThePlaceScreen() {
        val a = openMain()
        choose(a.startLayout, "宁波站")
        waitUntil { a.start_point.text == "宁波站" }
        choose(a.endLayout, "宁波栎社国际机场")
        waitUntil { a.end_point.text == "宁波栎社国际机场" }
        assertEquals("海曙区机场路1号", a.end_point_detail.text)
        a.showPassBtn.performClick()
        assertEquals(View.VISIBLE, a.passLayout.visibility)
        choose(a.passLayout, "鼓楼")
        waitUntil { a.end_point1.text == "鼓楼" }
        // Deleting the waypoint hides its row and resets its label to the placeholder string.
        a.tjd_del.performClick()
        assertEquals(listOf(View.GONE, app.getString(R.string.qn)), listOf(a.passLayout.visibility, a.end_point1.text))
        // Start and end choices are recorded as kinds 0 and 1, and the waypoint choice appears in
        // neither.
        val records = { type: Int -> ServiceManager.kcCustomerOrderService.getSearchRecord(id, type).blockingFirst().data.map { it.name } }
        waitUntil { records(1).isNotEmpty() }
        assertEquals(listOf(listOf("宁波站"), listOf("宁波栎社国际机场")), listOf(records(0), records(1)))
    }

    @Test
    fun theFareIsQuotedAgainForANewOrderTypeOrCar() {
        val a = openMain()
        a.toAirport()
        assertEquals(listOf("车费(已减优惠券)", "￥26.00"), listOf((a.coupon.getChildAt(0) as TextView).text, a.yhq.text)) // 快车, 10 km: 12 + 7 × 2
        // Once a quote is in, no view anywhere still shows ￥0.00.
        assertTrue(ArrayList<View>().also { a.window.decorView.findViewsWithText(it, "￥0.00", View.FIND_VIEWS_WITH_TEXT) }.isEmpty())
        // The second order-type tab quotes the same route again.
        a.top_bar_a.getChildAt(1).performClick()
        waitUntil { a.yhq.text == "￥17.80" } // 顺风车: 8 + 7 × 1.4
        (a.top_bar_c.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitUntil { a.yhq.text == "￥30.00" } // 小面包车 顺风车: 21 + 5 × 1.8
    }

    @Test
    fun aCouponIsPickedOrLeftOutAndTheQuoteFollows() {
        exchange(id, "WELCOME10", "SAVE20")
        val a = openMain()
        a.toAirport()
        assertEquals("￥16.00", a.yhq.text) // the usable one, WELCOME10, applied
        // Opens the coupon screen, waits for its loading dialog to close, and returns the screen
        // with its first two rows.
        val open = {
            a.coupon.performClick()
            val c = launch<ChooseCouponActivity>(nextStarted())
            val list = c.findViewById<ListView>(R.id.listView)
            waitUntil { !latestSweet().isShowing }
            c to (0 until 2).map { list.adapter.getItem(it) as GetCouponsListReturnInfo }
        }
        val (c1, rows1) = open()
        assertEquals(listOf("WELCOME10" to true, "SAVE20" to false), rows1.map { it.no to it.isCheck })
        // Unticking and submitting leaves the quote without a coupon, at ￥26.00.
        c1.findViewById<View>(R.id.unCheckButton).performClick()
        c1.findViewById<View>(R.id.submit).performClick()
        waitUntil { a.yhq.text == "￥26.00" }
        val (c2, rows2) = open()
        // The reopened list shows that no coupon is in use.
        assertTrue(rows2.none { it.isCheck })
        shadowOf(c2.findViewById<ListView>(R.id.listView)).performItemClick(rows2.indexOfFirst { it.no == "WELCOME10" })
        c2.findViewById<View>(R.id.submit).performClick()
        waitUntil { a.yhq.text == "￥16.00" }
        // Records every ChooseCouponEvent from here on; test() subscribes to the bus.
        val chosen = RxBus.toObservable().ofType(ChooseCouponEvent::class.java).test()
        open().first.findViewById<View>(R.id.submit).performClick() // the ticked first row, untouched
        // Submitting with no change still sends exactly one event, for the ticked coupon with
        // price 1000.
        assertEquals(listOf("WELCOME10" to 1000L), chosen.values().map { it.no to it.price })
        chosen.dispose()
    }

    @Test
    fun anAppointmentIsNowOrLater() {
        val a = openMain()
        // Opens the appointment picker, shifts the date by the given years from its current value
        // and confirms. The DatePicker sits three levels inside the dialog's custom frame.
        val pick = { years: Int ->
            a.xzty.performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            val date = (((d.findViewById<ViewGroup>(android.R.id.custom).getChildAt(0) as ViewGroup)
                    .getChildAt(0) as ViewGroup).getChildAt(0) as DatePicker)
            date.updateDate(date.year + years, date.month, date.dayOfMonth)
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        pick(1)
        val later = a.tysj.text.toString()
        // A future date is accepted and shown as yyyy-MM-dd HH:mm.
        assertTrue(later.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // A past date is refused with a sweet dialog, and the earlier time stays.
        pick(-1)
        assertEquals(app.getString(R.string.qxzsjd), latestSweet().contentText)
        assertEquals(later, a.tysj.text)
    }

    @Test
    fun submitCreatesTheOrderAndOpensTheWaitingScreen() {
        val a = openMain()
        a.toAirport()
        a.submit.performClick()
        val i = nextStarted()
        assertEquals(WaitingActivity::class.java.name, i.component!!.className)
        // Reads the stored order by the number passed to the waiting screen. totalPrice 2600
        // matches the ￥26.00 quote, and mainCarId 7 is the 快车 type that seededOrder also uses.
        val o = TestServer.server.order(i.getStringExtra(aboutOrderNumber_key)!!)!!
        assertEquals(listOf("0", "天一广场", "宁波栎社国际机场", "7", "2600"),
                listOf("status", "startPlace", "endPlace", "mainCarId", "totalPrice").map { o[it].asString })
    }

    @Test
    fun unfinishedOrdersAreOfferedAndADispatchingOneBlocksOrdering() {
        // One accepted and one pending order exist before the screen opens.
        seededOrder(id, accepted = true)
        seededOrder(id)
        val a = openMain()
        // The screen shows the waiting order's card and a dialog with the resource text, and
        // submit stays disabled.
        waitUntil { a.stay_layout.visibility == View.VISIBLE && latestSweet().contentText == app.getString(R.string.a004_tx) }
        assertEquals(listOf("天一广场", "宁波栎社国际机场", "已等待 00:00"),
                listOf(a.stay_start_point.text, a.stay_end_point.text, a.timeText.text))
        assertFalse(a.submit.isEnabled)
        // Confirming opens the order record on its in-progress tab.
        latestSweet().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        val i = nextStarted()
        assertEquals(listOf(OrderRecordActivity::class.java.name, aboutRecord_ING),
                listOf(i.component!!.className, i.getIntExtra(aboutRecord_key, -1)))
        a.stay_layout.performClick()
        assertEquals(OrderRecordActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun orderStatusPushesReachTheScreensAsEvents() {
        val no = seededOrder(id)
        val events = ArrayList<Any>()
        // Subscribes before the screen opens, so no event is missed.
        val listening = RxBus.toObservable().subscribe { events.add(it) }
        openMain()
        // Waits until the server sees this user connected before the order moves.
        waitUntil { TestServer.server.isConnected(id) }
        // Four status steps are expected as events in order: accepting closes the waiting card,
        // boarding gives GetIn, and arriving and finishing give ArrivedEvent with status 3 and 4.
        TestServer.server.run { acceptOrder(no); aboard(no); arrived(no); finish(no) }
        val pushed = { events.filter { it is CloseStayCarEvent || it is GetIn || it is ArrivedEvent } }
        waitUntil { pushed().size >= 4 }
        listening.dispose()
        assertEquals(no, (pushed()[0] as CloseStayCarEvent).orderNo)
        assertTrue(pushed()[1] is GetIn)
        assertEquals(listOf(3, 4), pushed().drop(2).map { (it as ArrivedEvent).status })
    }

    @Test
    fun theSideMenuOpensItsScreensAndLogsOut() {
        val a = openMain()
        // No frames are drawn here, so the drawer's slide is stepped as drawing would.
        val open = {
            repeat(40) { ShadowLooper.idleMainLooper(25, MILLISECONDS); a.drawer_layout.computeScroll() }
            a.drawer_layout.isDrawerOpen(Gravity.LEFT)
        }
        a.open_left.performClick()
        assertTrue(open())
        // The menu key toggles the drawer: first closed, then open again.
        a.onKeyUp(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        assertFalse(open())
        a.onKeyUp(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU))
        assertTrue(open())
        // Each menu entry starts its own screen.
        for ((entry, screen) in listOf(a.wdsj to MyDriversActivity::class, a.wdyhq to MyCouponsActivity::class,
                a.sfbz to FeesActivity::class, a.phb to RankingActivity::class, a.kfzx to CallCenterActivity::class,
                a.gy to AboutActivity::class, a.ddjl to OrderRecordActivity::class)) {
            entry.performClick()
            assertEquals(screen.java.name, nextStarted().component!!.className)
        }
        // Creating an order record screen is enough to close the drawer.
        Robolectric.buildActivity(OrderRecordActivity::class.java).create()
        assertFalse(open())
        // Logout clears the stored user, opens login and finishes main.
        a.logout.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertNull(PreferenceUtil.getUserInfo())
        assertTrue(a.isFinishing)
    }

    @Test
    fun shareHandsTheLinkToTheChooserAndToastsTheOutcome() {
        val a = openMain()
        // Share opens a chooser whose wrapped intent's text holds the share link, and the success
        // toast shows at once.
        a.fx.performClick()
        val i = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        val text = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(app.getString(R.string.shareUrl)))
        assertEquals(app.getString(R.string.shareSuccess), ShadowToast.getTextOfLatestToast())
    }
}
