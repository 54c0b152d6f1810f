/*
 * Handles the Result of submitting an order: restores the submit view, hides progress, then either
 * opens WaitingActivity with the returned order number and the activity's orderType or toasts the
 * error.
 */
package com.evroro.kc.customer.view.main

import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.util.aboutOrderNumber_key
import com.evroro.kc.customer.util.aboutSubmitOrderType_key
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class ClickSubmitConsumer(private val activity: MainActivity,
                          private val view: View):Consumer<Result<String>> {
    override fun accept(it: Result<String>) {
        // Re-enabling and dismissing happen before handleResult so the screen is usable again
        // whichever callback runs.
        activity.findViewById<TextView>(R.id.submit).isEnabled = true
        activity.dismissProgress()
        it.handleResult(onCorrectListener = { orderNo->
            activity.startActivity<WaitingActivity>(
                    aboutOrderNumber_key to orderNo
                    , aboutSubmitOrderType_key to activity.orderType
            )
        }, onErrorCallback = { _,err->
            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
        })
    }
}
