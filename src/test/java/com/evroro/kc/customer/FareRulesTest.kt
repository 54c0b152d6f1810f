/*
 * Tests of fare and coupon rules on the main screen: how BeforeOrderSubmitConsumer treats a
 * quote's coupon, when a coupon chosen over RxBus replaces the one in use, and how
 * ChooseCouponActivity pages its list. Quotes are either fed directly as Result values or come
 * from the server after a route is chosen. Coupon choices arrive as ChooseCouponEvent on the bus,
 * which the open main screen listens to.
 */
package com.evroro.kc.customer

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import com.baoyz.widget.PullRefreshLayout
import com.evroro.kc.customer.bean.GetCouponsListReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.event.ChooseCouponEvent
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.view.main.BeforeOrderSubmitConsumer
import com.evroro.kc.customer.view.main.ChooseCouponActivity
import com.evroro.kc.customer.view.widget.LoadMoreListView
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.Coupon

/** Quotes and coupons: which coupon a quote keeps, when a chosen one counts, the coupon list's pages. */
@RunWith(RobolectricTestRunner::class)
class FareRulesTest : MainScreenTests() {
    @Test
    fun aQuoteKeepsTheServersCouponUnlessNoneWasChosen() {
        val a = openMain()
        // Runs one quote through the consumer with a given chosen coupon number. It returns
        // couponNo, the shown price and whether submit is enabled; submit is disabled first, so
        // the last item shows that the consumer turned it back on.
        val quote = { chosen: String, r: Result<Long> ->
            a.submit.isEnabled = false
            BeforeOrderSubmitConsumer(a, 0, chosen).accept(r)
            listOf(a.couponNo, a.yhq.text, a.submit.isEnabled)
        }
        // With no chosen coupon, the quote's coupon C1 is kept, and 1500 shows as ￥15.00 and is
        // stored as localCouponPrice.
        assertEquals(listOf("C1", "￥15.00", true), quote("", Result(1, "", 1500L, "C1")))
        assertEquals(1500L, a.localCouponPrice)
        // A chosen C1 with a quote naming none clears couponNo, while a chosen X is kept even
        // though the quote names C1.
        assertEquals(listOf("", "￥26.00", true), quote("C1", Result(1, "", 2600L)))
        assertEquals(listOf("X", "￥26.00", true), quote("X", Result(1, "", 2600L, "C1")))
        // A failed quote (first field 0) toasts its message, leaves couponNo empty and still
        // re-enables submit.
        assertEquals(listOf("", "￥26.00", true), quote("C1", Result(0, "车型不存在", 0L)))
        assertEquals("车型不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChosenCouponCountsOnlyOnceAQuoteReachesItsThreshold() {
        // The user holds both codes; the airport quote meets WELCOME10's threshold but not
        // SAVE20's 5000.
        exchange(id, "WELCOME10", "SAVE20")
        val a = openMain()
        RxBus.send(ChooseCouponEvent("WELCOME10", 1000, 0))
        assertEquals(listOf("￥0.00", ""), listOf(a.yhq.text, a.couponNo)) // no quote yet
        a.toAirport() // 快车: 26 - 10 of WELCOME10, the usable one
        RxBus.send(ChooseCouponEvent("SAVE20", 2000, 5000))
        // Runs queued main-thread work before the unchanged price and coupon are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("￥16.00", "WELCOME10"), listOf(a.yhq.text, a.couponNo)) // 16 is under its 50
        a.viewPager.currentItem = 4
        waitUntil { a.yhq.text == "￥102.50" } // 大平板: 90 + 5 × 4.5, still with WELCOME10
        // Sent again now that the quote exceeds 5000, SAVE20 counts: 102.50 + 10 − 20 = 92.50.
        RxBus.send(ChooseCouponEvent("SAVE20", 2000, 5000))
        waitUntil { a.yhq.text == "￥92.50" }
        assertEquals("SAVE20", a.couponNo)
    }

    @Test
    fun theCouponListLoadsTwentyAPageMoreAtItsEndAndPageOneOnAPull() {
        val now = System.currentTimeMillis()
        TestServer.server.run {
            // Seeds 21 coupons, one more than a page, while holding the server's monitor. The last
            // field falls as i grows, and the test expects P1 first.
            synchronized(this) { for (i in 1..21) coupons.add(Coupon(id, "P$i", 100, 0, now, now + 86400000, now - i)) }
        }
        val c = refused<ChooseCouponActivity>(id)
        val list = c.findViewById<LoadMoreListView>(R.id.listView)
        val rows = { (list.adapter as HeaderViewListAdapter).wrappedAdapter.let { w -> (0 until w.count).map { w.getItem(it) as GetCouponsListReturnInfo } } }
        // A pull ends in the spinner's animation, which needs drawn frames: its end calls the listener.
        val pull = c.findViewById<PullRefreshLayout>(R.id.pullRefreshLayout)
        // Reads the private mListener by reflection so the refresh can be triggered directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener
        // The first load failed: no coupon is ticked and unticked, and a pull fills the list.
        c.findViewById<View>(R.id.unCheckButton).run { performClick(); performClick() }
        refresh.onRefresh()
        waitUntil { rows().size == 20 }
        // Page one holds 20 rows, and only its first row is ticked.
        assertEquals(listOf(true, false), rows().take(2).map { it.isCheck })
        // Ticking row 3 leaves P4 as the only ticked coupon: one choice at a time.
        shadowOf(list).performItemClick(3)
        assertEquals(listOf("P4"), rows().filter { it.isCheck }.map { it.no })
        // Scrolls a screenful at a time until the last row is visible.
        while (list.lastVisiblePosition < list.count - 1) list.scrollListBy(list.height)
        // as the list tells its listener when a scroll stops
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        // Page two adds the 21st coupon.
        waitUntil { rows().size == 21 }
        refresh.onRefresh()
        // A pull reloads page one only, dropping back to 20 rows while keeping the choice.
        waitUntil { rows().size == 20 }
        assertEquals(listOf("P4" to true, "P1" to false), rows().take(2).map { it.no to it.isCheck }) // the chosen one first
    }
}
