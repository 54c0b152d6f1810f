package com.evroro.kc.customer

import android.view.MotionEvent
import android.view.View
import billing.BillingStub
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.util.aboutTotalPrice_key
import com.evroro.kc.customer.util.fen2yuan
import com.evroro.kc.customer.view.main.EvaluateActivity
import com.evroro.kc.customer.view.main.LastPriceDetailActivity
import com.evroro.kc.customer.view.main.PayActivity
import com.evroro.kc.customer.view.main.ProtectPayActivity
import com.evroro.kc.customer.view.main.ServiceActivity
import com.evroro.kc.customer.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import cn.pedant.SweetAlert.R as SweetR

@RunWith(RobolectricTestRunner::class)
class PayTest : OrderScreens() {
    /**
     * Opens the price screen for a fresh order and submits it without typing anything, returning
     * PayActivity and the order number.
     */
    private fun pay(): Pair<PayActivity, String> {
        val (p, no) = protectPay()
        p.click(R.id.submit)
        return next<PayActivity>() to no
    }

    @Test
    fun priceScreenShowsTheBreakdownAndPaysWithTheTip() {
        val (p, no) = protectPay()
        // totalPrice is in fen, so "￥" plus its fen2yuan form is exactly what the price view must
        // show.
        val total = order(no)["totalPrice"].asLong
        assertEquals(listOf("￥" + total.fen2yuan(), "￥30.00"), listOf(p.text(R.id.price), p.text(R.id.qbj)))
        assertTrue(p.text(R.id.carType).endsWith("粤B·A1001"))
        // Typing "5" stores rewardMoney 500 (5.00 yuan in fen), and PayActivity then shows total
        // plus 500.
        p.type(R.id.ds, "5")
        p.click(R.id.submit)
        val pay = next<PayActivity>()
        assertEquals(500L, order(no)["rewardMoney"].asLong)
        assertEquals("￥" + (total + 500).fen2yuan(), pay.text(R.id.price))
    }

    @Test
    fun noTipPaysTheTotalAndAPaidOrderRefusesTipAndPayOrder() {
        val (p, no) = protectPay()
        // Both an empty field and "0" leave the amount passed on to PayActivity equal to
        // thisTotalPrice.
        for (tip in listOf("", "0")) {
            p.type(R.id.ds, tip)
            p.click(R.id.submit)
            assertEquals(p.thisTotalPrice, next<PayActivity>().intent.getLongExtra(aboutTotalPrice_key, -1))
        }
        // After the server marks the order paid, submitting with a value is refused by a toast,
        // nothing starts and rewardMoney stays 0.
        server.paid(no)
        p.type(R.id.ds, "2")
        p.click(R.id.submit)
        waitUntil { toast() == "订单已支付" }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0L, order(no)["rewardMoney"].asLong)
        val pay = screen<PayActivity>()
        for (way in listOf(R.id.wxLayout, R.id.zfbLayout)) {
            // The toast is reset before each pay way so the wait below can only pass on that way's
            // own refusal.
            ShadowToast.reset()
            pay.click(way)
            pay.click(R.id.submit)
            waitUntil { toast() == "订单已支付" }
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun payUnpaidStaysAndPaidOpensTheEvaluationClosingTheOrderScreens() {
        val pay = pay().first
        pay.click(R.id.zfbLayout)
        pay.click(R.id.submit)
        waitUntil { toast() == str(R.string.qxzf) }
        // The reset keeps the wx attempt's wait from passing on the zfb attempt's toast.
        ShadowToast.reset()
        pay.click(R.id.wxLayout)
        pay.click(R.id.submit)
        // The wx way passes through WXPayEntryActivity, which finishes on failure while
        // PayActivity stays open for another try.
        val wx = next<WXPayEntryActivity>()
        waitUntil { toast() == str(R.string.qxzf) }
        assertTrue(wx.isFinishing)
        assertFalse(pay.isFinishing)
        BillingStub.paid = true
        pay.click(R.id.submit)
        next<WXPayEntryActivity>()
        val e = next<EvaluateActivity>()
        assertTrue(listOf(pay, screen<ProtectPayActivity>(), screen<ServiceActivity>()).all { it.isFinishing })
        assertEquals("王师傅", e.text(R.id.driverName))
    }

    @Test
    fun rateSendsTheStarsCollectsTheDriverAndShowsTheDetails() {
        val (pay, no) = pay()
        BillingStub.paid = true
        pay.click(R.id.zfbLayout)
        pay.click(R.id.submit)
        val e = next<EvaluateActivity>()
        val bar = e.findViewById<View>(R.id.submitLayout)
        assertEquals(View.GONE, bar.visibility)
        // 150 dp is turned into pixels; a touch down at that x on startBar gives a rating and
        // reveals submitLayout.
        val x = 150 * app.resources.displayMetrics.density
        e.findViewById<View>(R.id.startBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        assertEquals(View.VISIBLE, bar.visibility)
        // Collect asks for confirmation, and once confirmed the driver D1001 becomes the user's
        // single saved car.
        e.click(R.id.collect)
        answer(SweetR.id.confirm_button)
        waitUntil { toast() == str(R.string.sccg) }
        assertEquals("D1001", ServiceManager.kcCustomerUserService.getMyCar(user.userId!!).blockingFirst().data.single().driverId)
        e.click(R.id.detailButton)
        val d = next<LastPriceDetailActivity>()
        // The detail screen loads on its own thread, so the test waits until its price matches the
        // order's total.
        waitUntil { d.text(R.id.price) == "￥" + order(no)["totalPrice"].asLong.fen2yuan() }
        e.click(R.id.call)
        assertEquals("tel:13900000001", nextStarted().data.toString())
        // Submitting the evaluation finishes the screen and stores isEvaluate 1.
        e.click(R.id.submit)
        waitUntil { e.isFinishing }
        assertEquals(1, order(no)["isEvaluate"].asInt)
    }
}
