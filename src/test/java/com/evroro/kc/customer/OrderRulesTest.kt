/*
 * Checks the main screen's ordering rules under Robolectric by opening MainActivity through
 * openMain and feeding hand-built Result replies straight into its consumers, so each case runs
 * without waiting on the network. A Result with return value 1 plays a success, and other values
 * play a refusal whose message is expected as a toast. Every test then reads the shared
 * ShadowToast, the latest SweetAlert dialog, the application's queue of started activities, or the
 * enabled and visible state of views. Because those queues are shared, each check reads only the
 * latest toast or the next started intent after its own step.
 */
package com.evroro.kc.customer

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutSubmitOrderType_key
import com.evroro.kc.customer.view.main.*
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
import java.util.concurrent.TimeUnit

/** What ordering rests on: the location's errors, the car list, the submit checks and replies, the pending order. */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest : MainScreenTests() {
    @Test
    fun withoutLocationPermissionTheFixWarnsAndTheStartWaitsForTheNext() {
        // Location is denied before the screen opens, so its first fix fails: the unau_gps toast
        // appears and the start point keeps its a001_qd text.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = openMain()
        assertEquals(app.getString(R.string.unau_gps), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.a001_qd), a.start_point.text)
        // Once the permission is granted, idling the main looper for ten seconds of clock lets the
        // next scheduled attempt run and fill the start point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals("天一广场", a.start_point.text)
    }

    @Test
    fun orderingIsRefusedWithoutACarOrBothPoints() {
        // Before the car list has come, and with a failed one: the strip keeps its own names.
        val c = Robolectric.buildActivity(MainActivity::class.java).create()
        val a = c.get()
        // A failed car-list reply only toasts its message, and the strip's first entry keeps the
        // a001_mfr text from the layout.
        OnCreateMeterConsumer(a).accept(Result(0, "服务器繁忙", emptyList()))
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.a001_mfr), ((a.top_bar_c.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text)
        // With no car list, submit is turned down with a dialog, not an order.
        a.submit.performClick()
        assertEquals(app.getString(R.string.qxzcllx), latestSweet().contentText)
        c.destroy()
        val b = openMain() // a car and the start, no end
        b.submit.performClick()
        // The second screen has a car and a start but no end, so a different dialog text is shown,
        // and neither refusal starts an activity.
        assertEquals(app.getString(R.string.qsznddd), latestSweet().contentText)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theOrderReplyOpensWaitingWithItsTypeOrToastsTheRefusal() {
        val a = openMain()
        // The third entry of top_bar_a is chosen here; the order type 2 read from the intent below
        // comes from this choice.
        a.top_bar_a.getChildAt(2).performClick()
        // Submit is disabled by hand so the test can see that a refused reply enables it again.
        a.submit.isEnabled = false
        ClickSubmitConsumer(a, a.submit).accept(Result(0, "请选择起点和终点", ""))
        assertEquals(listOf("请选择起点和终点", true), listOf(ShadowToast.getTextOfLatestToast(), a.submit.isEnabled))
        assertNull(shadowOf(app).nextStartedActivity)
        // A success whose data is "N1" starts WaitingActivity, carrying that number and the chosen
        // type.
        ClickSubmitConsumer(a, a.submit).accept(Result(1, "", "N1"))
        val i = nextStarted()
        assertEquals(listOf(WaitingActivity::class.java.name, "N1", 2),
                listOf(i.component!!.className, i.getStringExtra(aboutOrderNumber_key), i.getIntExtra(aboutSubmitOrderType_key, -1)))
    }

    @Test
    fun onlyAnOrderInServiceOffersTheRecordsAndCancelOnlyCloses() {
        val a = openMain()
        val choice = OnCreateChoiceConsumer(a)
        val shown = ShadowDialog.getShownDialogs().size
        // Success with data 0 shows no dialog, and a refusal with data 1 only toasts, so the
        // dialog count stays where it was.
        choice.accept(Result(1, "", 0))
        choice.accept(Result(0, "用户不存在", 1))
        assertEquals(listOf(shown, "用户不存在"), listOf(ShadowDialog.getShownDialogs().size, ShadowToast.getTextOfLatestToast()))
        // Only success with data 1 shows the a004_tx dialog.
        choice.accept(Result(1, "", 1))
        val d = latestSweet()
        assertEquals(app.getString(R.string.a004_tx), d.contentText)
        // Cancel just closes the dialog and starts nothing.
        d.findViewById<View>(cn.pedant.SweetAlert.R.id.cancel_button).performClick()
        assertFalse(d.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun thePendingBarShowsADispatchingOrderWithBothPlacesOnly() {
        // The order is seeded before the screen opens, so the screen's own check on opening finds
        // it and blocks the controls.
        seededOrder(id)
        val a = openMain()
        // The same order is fetched through the app's service so the replies below can be built
        // from a real record.
        val o = ServiceManager.kcCustomerOrderService.getUserOrderList(id, 0, 1, 1).blockingFirst().data[0]
        val resume = MainActivityOnResumeConsumer(a)
        // The state is stay_layout's visibility followed by the enabled flags of the four
        // controls.
        val state = { listOf(a.stay_layout.visibility) + listOf(a.startLayout, a.endLayout, a.coupon, a.submit).map { it.isEnabled } }
        val blocked = listOf(View.VISIBLE, false, false, false, false)
        val free = listOf(View.GONE, true, true, true, true)
        waitUntil { state() == blocked }
        // An end place of a single space counts as missing, so the bar hides and the controls are
        // freed.
        resume.accept(Result(1, "", listOf(o.copy(endPlace = " "))))
        assertEquals(free, state())
        // A full order blocks again, then an empty list frees the screen, so a later reply clears
        // an earlier block.
        resume.accept(Result(1, "", listOf(o)))
        resume.accept(Result(1, "", emptyList()))
        assertEquals(free, state())
        // A refused reply also frees the screen, and its message is toasted.
        resume.accept(Result(1, "", listOf(o)))
        resume.accept(Result(0, "用户不存在", emptyList()))
        assertEquals(free, state())
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
    }
}
