package com.evroro.kc.customer

import android.Manifest
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.evroro.kc.customer.bean.GetUserOrderListReturnInfo
import com.evroro.kc.customer.bean.SubmitOrderReq
import com.evroro.kc.customer.bean.UserInfo
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutRecord_DONE
import com.evroro.kc.customer.util.aboutRecord_key
import com.evroro.kc.customer.util.aboutServiceDriverName_key
import com.evroro.kc.customer.util.aboutServiceDriverStartLat_key
import com.evroro.kc.customer.util.aboutServiceOrderNo_key
import com.evroro.kc.customer.view.main.ConfirmOrderActivity
import com.evroro.kc.customer.view.main.EvaluateActivity
import com.evroro.kc.customer.view.main.ServiceActivity
import com.evroro.kc.customer.view.menu.OrderDetailActivity
import com.evroro.kc.customer.view.menu.OrderRecordActivity
import com.evroro.kc.customer.view.widget.LoadMoreListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An order of [orderType] by 小面包车 that the user submits through the app's own call, from place [start] to "B". */
internal fun order(user: UserInfo, start: String = "A", orderType: Int = 0): String = ServiceManager.kcCustomerOrderService.submitOrder(
        SubmitOrderReq(user.userId!!, 22.54, 114.05, 1, 22.60, 114.10, startPlace = start, endPlace = "B", orderType = orderType,
                startInfoPlace = start, endInfoPlace = "B")).blockingFirst().data

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server get() = TestServer.server

    @Before
    fun setUp() {
        TestServer.server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * The records list is a LoadMoreListView, and these tests drive its end-of-list loading
     * directly.
     */
    private val OrderRecordActivity.list get() = findViewById<LoadMoreListView>(R.id.listView)

    /** The order numbers the shown rows carry. */
    private fun ListView.orders() = texts(R.id.orderNumber).map { it.removePrefix(app.getString(R.string.a100_ddbh)) }

    /** Taps tab [i]; its list replaces the shown one at once. */
    private fun OrderRecordActivity.tab(i: Int) {
        findViewById<ViewGroup>(R.id.bottomBar).getChildAt(i).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs accept, aboard and finish in the order a ride takes, then returns the same number so it
     * can wrap order(user).
     */
    private fun done(no: String) = no.also { server.acceptOrder(it); server.aboard(it); server.finish(it) }

    @Test
    fun recordsListEachKindCancelAfterConfirmAndOpenDetails() {
        val user = loggedIn()
        val waiting = order(user)
        val finished = done(order(user))
        val records = mainScreen().open<OrderRecordActivity>(R.id.ddjl)
        // The first tab lists only the order still waiting, not the finished one.
        waitUntil { records.list.orders() == listOf(waiting) }
        // Detaching and reattaching the shown fragment rebuilds its view, and the list must load
        // the same row again.
        records.supportFragmentManager.run {
            val shown = findFragmentById(R.id.fragmentContent)!!
            beginTransaction().detach(shown).commitNow()
            beginTransaction().attach(shown).commitNow()
        }
        waitUntil { records.list.orders() == listOf(waiting) }

        // Cancelling a row asks for confirmation; once confirmed, the row leaves the list and the
        // server stores status 5 for it.
        records.list.getChildAt(0).findViewById<View>(R.id.cancel_button).performClick()
        confirm()
        waitUntil { records.list.orders().isEmpty() }
        assertEquals(5, server.order(waiting)!!["status"].asInt)

        records.tab(3)
        waitUntil { records.list.orders() == listOf(waiting) }
        records.tab(2)
        waitUntil { records.list.orders() == listOf(finished) }
        // Tapping a finished row opens details with its number and aboutRecord_DONE.
        records.list.performItemClick(records.list.getChildAt(0), 0, 0)
        val details = nextStarted()
        assertEquals(OrderDetailActivity::class.java.name, details.component!!.className)
        assertEquals(finished, details.getStringExtra(aboutOrderNumber_key))
        assertEquals(aboutRecord_DONE, details.getIntExtra(aboutRecord_key, -1))
    }

    @Test
    fun orderDetailsShowTheOrderEnterItsServiceAndEvaluateWhenDone() {
        val user = loggedIn()
        // The order is accepted only, so it belongs to tab 1 and has a driver.
        val riding = order(user, "Riding").also { server.acceptOrder(it) }
        val records = mainScreen().open<OrderRecordActivity>(R.id.ddjl)
        records.tab(1)
        waitUntil { records.list.orders() == listOf(riding) }
        records.list.performItemClick(records.list.getChildAt(0), 0, 0)
        val details = launch<OrderDetailActivity>(nextStarted())
        val driver = server.order(riding)!!["driverName"].asString
        // The driver line is the driver string followed by the server's driverName; it fills only
        // after the details load.
        waitUntil { details.findViewById<TextView>(R.id.driverNameTv).text == app.getString(R.string.driver) + driver }
        assertEquals("Riding", details.findViewById<TextView>(R.id.start_address).text)
        assertEquals(app.getString(R.string.wzf), details.findViewById<TextView>(R.id.type).text)
        // action_right stays invisible while the order is unfinished.
        assertEquals(View.INVISIBLE, details.findViewById<View>(R.id.action_right).visibility)

        // Submit on an unfinished order opens ServiceActivity with the number, the driver name and
        // a driver start latitude near the order's 22.54 start.
        details.findViewById<View>(R.id.submit).performClick()
        val service = nextStarted()
        assertEquals(ServiceActivity::class.java.name, service.component!!.className)
        assertEquals(riding, service.getStringExtra(aboutServiceOrderNo_key))
        assertEquals(driver, service.getStringExtra(aboutServiceDriverName_key))
        assertTrue(service.getDoubleExtra(aboutServiceDriverStartLat_key, 0.0) in 22.54..22.55)

        // Once the order is finished, its details show action_right, which opens EvaluateActivity.
        server.aboard(riding)
        server.finish(riding)
        records.tab(2)
        waitUntil { records.list.orders() == listOf(riding) }
        records.list.performItemClick(records.list.getChildAt(0), 0, 0)
        val done = launch<OrderDetailActivity>(nextStarted())
        waitUntil { done.findViewById<View>(R.id.action_right).visibility == View.VISIBLE }
        done.findViewById<View>(R.id.action_right).performClick()
        val evaluate = nextStarted()
        assertEquals(EvaluateActivity::class.java.name, evaluate.component!!.className)
        assertEquals(riding, evaluate.getStringExtra(aboutOrderNumber_key))
    }

    @Test
    fun orderAgainFromRecordsOrDetailsFillsTheMainScreenAndClosesThem() {
        val user = loggedIn()
        // The order type is 1 so the test can see that ordering again keeps it.
        val first = done(order(user, "First", orderType = 1))
        val main = mainScreen()
        waitUntil { main.carObj.isNotEmpty() }
        val records = main.open<OrderRecordActivity>(R.id.ddjl)
        records.tab(2)
        waitUntil { records.list.orders() == listOf(first) }
        // In tab 2, the row's cancel_button reads zcxd and orders again: records finishes and main
        // takes the old start and end.
        records.list.getChildAt(0).findViewById<TextView>(R.id.cancel_button).run {
            assertEquals(app.getString(R.string.zcxd), text)
            performClick()
        }
        assertTrue(records.isFinishing)
        assertEquals("First", main.findViewById<TextView>(R.id.start_point).text)
        assertEquals("B", main.findViewById<TextView>(R.id.end_point).text)
        waitUntil { main.findViewById<TextView>(R.id.yhq).text == "￥27.12" } // 顺风车 小面包车, 8.4 km: 21 + 3.4 × 1.8
        // Placing the filled order through ConfirmOrderActivity stores orderType 1, copied from
        // the old order.
        main.findViewById<View>(R.id.takeSomeMsgButton).performClick()
        launch<ConfirmOrderActivity>(nextStarted()).findViewById<View>(R.id.nextButton).performClick()
        val placed = nextStarted().getStringExtra(aboutOrderNumber_key)!!
        assertEquals(1, server.order(placed)!!["orderType"].asInt)

        val second = done(order(user, "Second"))
        val again = main.open<OrderRecordActivity>(R.id.ddjl)
        again.tab(2)
        // The list also holds the first order, so only its newest row is checked.
        waitUntil { again.list.orders().firstOrNull() == second }
        again.list.performItemClick(again.list.getChildAt(0), 0, 0)
        val details = launch<OrderDetailActivity>(nextStarted())
        waitUntil { details.findViewById<TextView>(R.id.start_address).text == "Second" }
        // Submit on a finished order's details also orders again and closes both the details and
        // the records screen.
        details.findViewById<View>(R.id.submit).performClick()
        assertTrue(details.isFinishing && again.isFinishing)
        assertEquals("Second", main.findViewById<TextView>(R.id.start_point).text)
    }

    @Test
    fun recordsLoadTwentyAPageMoreAtTheEndAndRefreshStartsOver() {
        val user = loggedIn()
        // The list shows newest first, so the orders are reversed to match.
        val all = (1..21).map { order(user) }.reversed()
        val records = mainScreen().open<OrderRecordActivity>(R.id.ddjl)
        val list = records.list
        // Reads every adapter item, not just the visible rows; items that are not orders are
        // dropped by the safe cast.
        val items = { (0 until list.count).mapNotNull { (list.getItemAtPosition(it) as? GetUserOrderListReturnInfo)?.orderNo } }
        val scrollToEnd = {
            list.setSelection(list.count - 2)
            waitUntil { list.lastVisiblePosition == list.count - 1 }
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        }
        // The first page holds 20 of the 21 orders, and the scroll adds the 21st.
        waitUntil { items() == all.take(20) }
        scrollToEnd()
        waitUntil { items() == all }

        val newest = order(user)
        pull(records.findViewById(R.id.pullRefreshLayout))
        // A refresh starts over from page one, so the newest order enters at the top and the
        // oldest drops off until the next scroll.
        waitUntil { items() == (listOf(newest) + all).take(20) }
        scrollToEnd()
        waitUntil { items() == listOf(newest) + all }

        // This screen opened while the user was refused, and refused restores the user once the
        // toast appears, so a pull now loads the list.
        val failed = refused<OrderRecordActivity>(user.userId!!)
        pull(failed.findViewById(R.id.pullRefreshLayout))
        waitUntil { failed.list.orders().firstOrNull() == newest }
    }

    /** What a pull on the layout ends in: its refresh listener runs (the spinner's animation, which calls it, needs drawing). */
    private fun pull(layout: SwipeRefreshLayout) =
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
