/*
 * Walks the ordering flow against the test server: main screen, confirm, waiting, service and the
 * price screen. OrderScreens records every activity controller it builds and every order number it
 * submits, so tearDown can destroy the screens still alive and cancel those orders. The builders
 * stack. main sets the car and route, confirm opens the confirm screen from it, and submit records
 * the order. waiting, service and protectPay each build on the one before and move the order on by
 * acting on the server. OrderFlowTest checks what each screen sends and shows along that path.
 */
package com.evroro.kc.customer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.evroro.kc.customer.bean.CancelOrderReq
import com.evroro.kc.customer.bean.UserInfo
import com.evroro.kc.customer.event.ChooseMyDriverEvent
import com.evroro.kc.customer.event.CloseStayCarEvent
import com.evroro.kc.customer.event.EndPlaceEvent
import com.evroro.kc.customer.event.PassPlaceEvent
import com.evroro.kc.customer.event.StartPlaceEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutServiceIsPay_key
import com.evroro.kc.customer.util.aboutServiceOrderNo_key
import com.evroro.kc.customer.util.aboutServiceOrderStatus_key
import com.evroro.kc.customer.view.main.ChooseDriverActivity
import com.evroro.kc.customer.view.main.ConfirmOrderActivity
import com.evroro.kc.customer.view.main.ExtraDemandActivity
import com.evroro.kc.customer.view.main.MainActivity
import com.evroro.kc.customer.view.main.PriceDetailActivity
import com.evroro.kc.customer.view.main.ProtectPayActivity
import com.evroro.kc.customer.view.main.RemarkActivity
import com.evroro.kc.customer.view.main.ServiceActivity
import com.evroro.kc.customer.view.main.TakeSomeMsgActivity
import com.evroro.kc.customer.view.main.WaitingActivity
import com.evroro.kc.customer.view.menu.FeesActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import cn.pedant.SweetAlert.R as SweetR

/** The ordering screens as a logged-in user meets them, from the main screen with its websocket open. */
abstract class OrderScreens {
    val app get() = RuntimeEnvironment.getApplication()
    val server get() = TestServer.server
    lateinit var user: UserInfo
    /**
     * Every controller built through open, in the order it was built. screen() and opened() read
     * their activities from this list.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * Order numbers collected by submit, each cancelled in tearDown.
     */
    private val orders = ArrayList<String>()

    @Before
    fun setUp() {
        server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The user is kept because tearDown needs its userId to cancel orders.
        user = loggedIn()
    }

    /** Closes the screens and cancels the orders still cancellable, so no other test hears them. */
    @After
    fun tearDown() {
        // Clears the billing stub's shared paid flag, so a payment made in one test is not seen in
        // the next.
        billing.BillingStub.paid = false
        // Screens the test has already destroyed are skipped. Each remaining screen goes through
        // pause, stop and destroy in that order.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // Blocking, so the cancels are answered before tearDown returns.
        orders.forEach { ServiceManager.kcCustomerOrderService.cancelOrder(CancelOrderReq(user.userId!!, it)).blockingFirst() }
    }

    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        opened.add(c)
        return c.get()
    }

    /**
     * Launches whatever the last click started and records it like any other opened screen.
     */
    fun <T : Activity> next(): T = open(nextStarted())

    /**
     * Reified so the type test runs at run time. It throws if no opened screen is a T.
     */
    inline fun <reified T : Activity> screen(): T = opened().last { it is T } as T

    fun opened() = opened.map { it.get() }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps a button of the ask dialog shown last: SweetR.id.confirm_button or cancel_button. */
    fun answer(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun str(id: Int): String = app.getString(id)

    /**
     * The non-null assertion throws if the server has no order with that number.
     */
    fun order(no: String): JsonObject = server.order(no)!!

    /** The main screen with the second car (id 1) and a route from 宁波站 to the airport by way of 天一广场, priced. */
    fun main(): MainActivity {
        val main = open<MainActivity>(Intent(app, MainActivity::class.java))
        // Both conditions must hold: the pager below needs carObj filled, and the later server
        // steps need this user's connection.
        waitUntil { server.isConnected(user.userId!!) && main.carObj.isNotEmpty() }
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Start, waypoint and end reach the main screen as RxBus events, each with a name, an
        // address, a latitude and a longitude.
        RxBus.send(StartPlaceEvent("宁波站", "海曙区南站东路1号", 29.8630, 121.5410))
        RxBus.send(PassPlaceEvent("天一广场", "海曙区中山东路188号", 29.8697, 121.5561))
        RxBus.send(EndPlaceEvent("宁波栎社国际机场", "海曙区机场路1号", 29.8240, 121.4667))
        // The price text leaves zero once the route has been priced.
        waitUntil { main.text(R.id.yhq) != "￥0.00" }
        return main
    }

    fun confirm(): ConfirmOrderActivity {
        main().click(R.id.takeSomeMsgButton)
        return next()
    }

    /** Submits from the confirm screen and answers the order number, once the screen [T] opens. */
    fun <T : Activity> submit(c: ConfirmOrderActivity): Pair<T, String> {
        c.click(R.id.nextButton)
        val s = next<T>()
        // The waiting screen and the service screen carry the order number under different extra
        // keys, so the key is chosen by the screen's type.
        val no = s.intent.getStringExtra(if (s is WaitingActivity) aboutOrderNumber_key else aboutServiceOrderNo_key)!!
        orders.add(no)
        return s to no
    }

    fun waiting() = submit<WaitingActivity>(confirm())

    /** The service screen once driver D1001 (王师傅) took the order. */
    fun service(): Pair<ServiceActivity, String> {
        val no = waiting().second
        // The server-side accept is what makes the waiting screen start the service screen that
        // next picks up.
        server.acceptOrder(no, "D1001")
        return next<ServiceActivity>() to no
    }

    /** The price screen of an order whose goods are aboard. */
    fun protectPay(): Pair<ProtectPayActivity, String> {
        val (s, no) = service()
        server.aboard(no)
        // The commit text changes once the goods are aboard. The click that opens the price screen
        // is made only after that.
        waitUntil { s.text(R.id.commit) == str(R.string.a504_qzf) }
        s.click(R.id.commit)
        val p = next<ProtectPayActivity>()
        // The caller gets the price screen only after its total has loaded.
        waitUntil { p.thisTotalPrice > 0 }
        return p to no
    }
}

@RunWith(RobolectricTestRunner::class)
class OrderFlowTest : OrderScreens() {
    @Test
    fun confirmSendsTheRouteWaypointNeedsRemarkMessageTipAndPhone() {
        val main = main()
        main.click(R.id.takeSomeMsgButton)
        val c = next<ConfirmOrderActivity>()
        // The confirm screen carries over the price from the main screen.
        assertEquals(main.text(R.id.yhq), c.text(R.id.price))
        c.click(R.id.otherNeedsLayout)
        // Wait and extra are chosen, and the hint joins them with a comma in that order.
        next<ExtraDemandActivity>().apply { click(R.id.waitLayout); click(R.id.extraLayout); click(R.id.submit) }
        assertEquals("愿意等待,额外搬楼", c.text(R.id.otherNeedHit))
        c.click(R.id.remarkLayout)
        next<RemarkActivity>().apply { type(R.id.editText, "轻拿轻放"); click(R.id.submit) }
        c.click(R.id.talkMsgLayout)
        next<TakeSomeMsgActivity>().apply { type(R.id.editText, "到了请打电话"); click(R.id.submit) }
        c.click(R.id.ygxfLayout)
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(picker).view as NumberPicker).value = 2
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { c.text(R.id.feeStr) == "3元" }
        c.type(R.id.customerPhoneEt, "13912345678")
        val o = order(submit<WaitingActivity>(c).second)
        // Each field is compared as a string. mainCarId 1 matches the pager page that main
        // selected.
        for ((k, v) in listOf("startPlace" to "宁波站", "endInfoPlace" to "海曙区机场路1号", "mainCarId" to "1",
                "waypointPlace" to "天一广场", "waypointInfoPlace" to "海曙区中山东路188号", "waypointLatitude" to "29.8697",
                "waypointLongitude" to "121.5561", "remark" to "轻拿轻放", "talkMsg" to "到了请打电话", "additionMoney" to "300",
                "customerMobilephone" to "13912345678", "status" to "0")) assertEquals(k, v, o[k].asString)
        assertEquals("愿意等待,额外搬楼", o["additionalNeeds"].asJsonArray[0].asString)
    }

    @Test
    fun confirmRefusesAWrongPhoneAndLinksThePriceDetailAndFees() {
        val c = confirm()
        // A ten-digit number raises the phone warning dialog instead of submitting.
        c.type(R.id.customerPhoneEt, "1391234567")
        c.click(R.id.nextButton)
        assertEquals(str(R.string.srzqgssjhm), (ShadowDialog.getLatestDialog().findViewById<TextView>(SweetR.id.content_text)).text)
        c.click(R.id.hintTextBottom)
        assertEquals(FeesActivity::class.java.name, nextStarted().component!!.className)
        c.click(R.id.jgmxButton)
        val d = next<PriceDetailActivity>()
        waitUntil { d.text(R.id.price) == c.text(R.id.price) }
        // The start price shown is 30.00, and its label ends with the car type's name in brackets.
        assertEquals("￥30.00", d.text(R.id.qbj))
        assertTrue(d.text(R.id.qbjText).endsWith("(" + str(R.string.a001_xmbc) + ")"))
    }

    @Test
    fun extraDemandsRemarkAndMessageComeBackAsLastChosen() {
        val c = confirm()
        c.click(R.id.otherNeedsLayout)
        // Choosing extra and then anything gives a hint with anything first, so the hint keeps its
        // own order and not the order of the taps.
        next<ExtraDemandActivity>().apply { click(R.id.extraLayout); click(R.id.anythingLayout); click(R.id.submit) }
        assertEquals("什么都拉,额外搬楼", c.text(R.id.otherNeedHit))
        c.click(R.id.otherNeedsLayout)
        next<ExtraDemandActivity>().apply {
            val checked = listOf(R.id.zero_check, R.id.one_check, R.id.two_check, R.id.three_check).map { findViewById<CheckBox>(it).isChecked }
            // Reopening shows the last saved choice: boxes 1 and 3 checked.
            assertEquals(listOf(false, true, false, true), checked)
            // Tapping both again clears every box, so the hint falls back to its default string.
            click(R.id.anythingLayout); click(R.id.extraLayout); click(R.id.submit)
        }
        assertEquals(str(R.string.a500_sfxyby), c.text(R.id.otherNeedHit))
        c.click(R.id.remarkLayout)
        next<RemarkActivity>().apply { type(R.id.editText, "易碎"); click(R.id.submit) }
        c.click(R.id.remarkLayout)
        // The saved remark is shown again. Replacing it with a single space is accepted and sent
        // as an empty remark.
        next<RemarkActivity>().apply { assertEquals("易碎", text(R.id.editText)); type(R.id.editText, " "); click(R.id.submit) }
        c.click(R.id.talkMsgLayout)
        // A blank message is refused and the screen stays open, so the order keeps the message's
        // default value.
        val msg = next<TakeSomeMsgActivity>().apply { type(R.id.editText, "  "); click(R.id.submit) }
        assertFalse(msg.isFinishing)
        val o = order(submit<WaitingActivity>(c).second)
        assertEquals(listOf("", "无", "0"), listOf("remark", "talkMsg", "additionalNeed").map { o[it].asString })
    }

    @Test
    fun myDriversTakeSeveralOrOneOnTheThirdTabWhichGoesStraightToService() {
        // Two drivers are added on the server before the confirm screen loads them.
        for (d in listOf("D1002", "D1003")) ServiceManager.kcCustomerUserService.addMyCar(user.userId!!, d).blockingFirst()
        val c = confirm()
        c.click(R.id.switchLayout)
        val d = next<ChooseDriverActivity>()
        val list = d.findViewById<ListView>(R.id.listView)
        waitUntil { list.count == 2 }
        // On the first tab two taps select both rows, and dList holds both driver ids.
        list.performItemClick(null, 0, 0)
        list.performItemClick(null, 1, 0)
        assertEquals(setOf("D1002", "D1003"), d.dList)
        // Changing to the third tab clears the selection. There at most one driver is kept:
        // tapping row 1 then row 0 leaves only D1002, and tapping row 0 again clears it.
        d.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(2).performClick()
        assertTrue(d.dList.isEmpty())
        list.performItemClick(null, 1, 0)
        list.performItemClick(null, 0, 0)
        assertEquals(setOf("D1002"), d.dList)
        list.performItemClick(null, 0, 0)
        assertTrue(d.dList.isEmpty())
        list.performItemClick(null, 0, 0)
        // The last tap picked D1002 again. Confirming from the third tab sets myCarType to 3 on
        // the confirm screen.
        d.click(R.id.action_right)
        assertEquals(3, c.myCarType)
        // With type 3 the submit goes straight to the service screen. The order is at status 1 and
        // the chosen driver's name is shown.
        val (s, no) = submit<ServiceActivity>(c)
        assertEquals(listOf("李师傅", "1"), listOf(s.text(R.id.driverName), order(no)["status"].asString))
        assertEquals(1, s.intent.getIntExtra(aboutServiceOrderStatus_key, 0))
        // The drivers failed to load, and the third tab is chosen all the same.
        server.failNext("kcCustomerUser/getMyCar")
        // Set back to 1 first, so that only choosing the third tab on the failed chooser could
        // change it.
        c.myCarType = 1
        c.click(R.id.switchLayout)
        next<ChooseDriverActivity>().findViewById<ViewGroup>(R.id.bottomBar).getChildAt(2).performClick()
        // The order is made but can't be handed to the driver: the screen closes, so it is not made twice.
        val again = confirm()
        // The event sets type 3 and D1002 on the new confirm screen without going through the
        // chooser.
        RxBus.send(ChooseMyDriverEvent(3, listOf("D1002")))
        server.failNext("kcCustomerOrder/publishMsgToDriverApp")
        again.click(R.id.nextButton)
        waitUntil { again.isFinishing }
        // The failed handover shows the network message as a toast.
        assertEquals(str(R.string.network_un_enabled), toast())
    }

    @Test
    fun waitingOpensTheServiceScreenWhenADriverAccepts() {
        val (w, no) = waiting()
        RxBus.send(CloseStayCarEvent("N0")) // an order the server doesn't know is told, and not opened
        waitUntil { toast() == "订单不存在" }
        // Only after the unknown order's toast does the real order get accepted, so the service
        // screen that opens belongs to it.
        server.acceptOrder(no, "D1001")
        val s = next<ServiceActivity>()
        assertTrue(w.isFinishing)
        assertEquals("王师傅", s.text(R.id.driverName))
        // The commit button of a freshly accepted order offers cancelling.
        assertEquals(str(R.string.a100_qxdd), s.text(R.id.commit))
    }

    @Test
    fun waitingKeepsOrCancelsOnlyWhenAnswered() {
        val (w, no) = waiting()
        // Both stay and cancel ask first. Answering with the cancel button leaves the screen open.
        w.click(R.id.stayButton)
        answer(SweetR.id.cancel_button)
        w.click(R.id.cancelButton)
        answer(SweetR.id.cancel_button)
        waitUntil { true }
        assertFalse(w.isFinishing)
        w.click(R.id.stayButton)
        answer(SweetR.id.confirm_button)
        waitUntil { w.isFinishing }
        // Reopened with the same intent, so the screen refers to the same order.
        val back = open<WaitingActivity>(w.intent)
        // On back, the dialog's confirm button closes without touching the order, which stays at
        // status 0. Its cancel button asks the server to cancel, and an order already at 5 brings
        // back the server's refusal as a toast.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        answer(SweetR.id.confirm_button)
        waitUntil { back.isFinishing }
        assertEquals(0, order(no)["status"].asInt)
        val cancel = open<WaitingActivity>(w.intent)
        cancel.click(R.id.cancelButton)
        answer(SweetR.id.confirm_button)
        waitUntil { cancel.isFinishing }
        assertEquals(5, order(no)["status"].asInt)
        val again = open<WaitingActivity>(w.intent)
        again.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        answer(SweetR.id.cancel_button)
        waitUntil { toast() == "订单当前状态不能取消" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun serviceShowsDriverRouteAndPolledDistanceUntilArrival() {
        val (s, no) = service()
        val map = s.findViewById<MapView>(R.id.mapView).map
        assertTrue(s.text(R.id.carType).endsWith("粤B·A1001"))
        waitUntil { map.polylines.isNotEmpty() && s.text(R.id.mile) != "0" }
        // The driver's route line ends at the start place set in main.
        assertEquals(LatLng(29.8630, 121.5410), map.polylines[0].points.last())
        val first = s.text(R.id.mile).toDouble()
        server.failNext("kcCustomerOrder/getDriverPosition") // the polling outlasts a failed poll
        // The distance has up to 13000 ms to drop on a later poll.
        waitUntil(13000) { s.text(R.id.mile).toDouble() < first }
        server.aboard(no)
        waitUntil { s.text(R.id.action_title) == str(R.string.fwz) }
        // Once aboard, the driver's line is cleared and a marker stands at the end place.
        waitUntil { map.polylines.isEmpty() && map.markers.any { it.position == LatLng(29.8240, 121.4667) } }
        // The car moves along the new route's first two points alone.
        assertEquals(2, (ServiceActivity::class.java.getDeclaredField("runArray").apply { isAccessible = true }.get(s) as List<*>).size)
        server.arrived(no)
        waitUntil { s.text(R.id.action_title) == str(R.string.a504_wcfw) }
        val shown = s.text(R.id.mile)
        // A real sleep of more than five seconds and then a drain: the distance text must not
        // change after arrival.
        Thread.sleep(5500)
        waitUntil { true }
        assertEquals(shown, s.text(R.id.mile))
        s.click(R.id.call)
        // The call button dials the driver's phone number.
        assertEquals("tel:13900000001", nextStarted().data.toString())
        s.click(R.id.commit)
        // After arrival, commit opens the price screen.
        assertEquals(ProtectPayActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun serviceCommitCancelsWhileSetOutAndDoesNothingOncePaid() {
        val (s, no) = service()
        // Right after acceptance, commit cancels the order: the success toast shows and the status
        // becomes 5.
        s.click(R.id.commit)
        waitUntil { s.isFinishing }
        assertEquals(listOf(str(R.string.qxcg), "5"), listOf(toast(), order(no)["status"].asString))
        // The same intent with status 3 and the paid flag 1 shows the paid text, and commit then
        // starts no screen.
        val paid = open<ServiceActivity>(Intent(s.intent).putExtra(aboutServiceOrderStatus_key, 3).putExtra(aboutServiceIsPay_key, 1))
        assertEquals(str(R.string.yzf), paid.text(R.id.commit))
        paid.click(R.id.commit)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
