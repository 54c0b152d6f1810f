/*
 * Checks fen2yuan's formatting and Result.handleResult's dispatch, under Robolectric because a
 * refusal without a handler ends in a toast.
 */
package com.evroro.kc.customer

import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.util.fen2yuan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun fen2yuanWritesYuanWithTwoDecimalsAndThousandsCommas() {
        // For example, 123456789 fen becomes "1,234,567.89", -5 keeps its sign as "-0.05", and
        // null gives an empty string.
        val fen = listOf<Long?>(null, 0, 5, 50, 100, 99999, 100000, 123456789, -5, -123450)
        assertEquals(listOf("", "0.00", "0.05", "0.50", "1.00", "999.99", "1,000.00", "1,234,567.89", "-0.05", "-1,234.50"),
                fen.map { it.fen2yuan() })
    }

    @Test
    fun handleResultPassesTheDataOnlyForReturnValue1ElseTheCodeAndMessageOrAToast() {
        val heard = ArrayList<String>()
        // With both handlers, return value 1 passes the data, and 0 or 2 pass the code and
        // message.
        for (r in listOf(Result(1, "", "data"), Result(0, "验证码错误", "x"), Result(2, "refused", "x"))) {
            r.handleResult({ heard.add(it) }, { code, msg -> heard.add("$code $msg") })
        }
        Result(1, "", "ok").handleResult { heard.add(it) }
        assertNull(ShadowToast.getLatestToast())
        // With only the success handler, return value -1 toasts its message, while 1 shows no
        // toast.
        Result(-1, "登录已过期", "x").handleResult { heard.add(it) }
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("data", "0 验证码错误", "2 refused", "ok"), heard)
    }
}
