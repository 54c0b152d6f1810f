/*
 * Applies the Result of a pre-submit check to MainActivity: re-enables submit, records couponNo,
 * then stores and shows the Long amount through fen2yuan or toasts the error.
 */
package com.evroro.kc.customer.view.main

import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.util.fen2yuan
import io.reactivex.functions.Consumer

class BeforeOrderSubmitConsumer(private val activity: MainActivity,
                                private val couponPrice:Long,private val couponNo :String):Consumer<Result<Long>>{
    override fun accept(it: Result<Long>) {
        // Runs before handleResult, so submit comes back on either path.
        activity.findViewById<TextView>(R.id.submit).isEnabled = true

        // "X" marks an order without a coupon
        activity.couponNo = if (couponNo != "X") {
            // A null couponsNo from the Result becomes an empty string, so couponNo is never null
            // here.
            it.couponsNo ?: ""
        } else {
            "X"
        }

        it.handleResult({
            activity.localCouponPrice = it
            (activity.findViewById(R.id.yhq) as TextView).text =
                    "￥" + it.fen2yuan()
        }, onErrorCallback = { _,info ->
            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show()
        })
    }
}
