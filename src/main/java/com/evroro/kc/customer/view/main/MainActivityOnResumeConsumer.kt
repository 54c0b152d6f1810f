/*
 * Takes the result of an order-list request and uses it to toggle MainActivity's pending-order bar
 * and enabled state. handleResult receives two lambdas: the first gets the order list, the second
 * gets a code and a message. Only the first order in the list is checked.
 */
package com.evroro.kc.customer.view.main

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetUserOrderListReturnInfo
import com.evroro.kc.customer.bean.Result
import com.evroro.kc.customer.util.CommonUtil
import io.reactivex.functions.Consumer

class MainActivityOnResumeConsumer(private val activity: MainActivity) : Consumer<Result<List<GetUserOrderListReturnInfo>>>{

    override fun accept(t: Result<List<GetUserOrderListReturnInfo>>) {
        t.handleResult({
            // Show the pending order bar only when the first order has both places set
            if (it.isNotEmpty() && it[0].startPlace.isNotBlank() && it[0].endPlace.isNotBlank()){
                activity.findViewById<LinearLayout>(R.id.stay_layout).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.stay_start_point).text = it[0].startPlace
                activity.findViewById<TextView>(R.id.stay_end_point).text = it[0].endPlace
                // The elapsed time is now minus createTime, so both must use the same unit. An
                // order created 300000 ms ago passes 300000 to get_HM_DateTimeString.
                val timeStr = activity.resources.getString(R.string.a001_text)+CommonUtil.get_HM_DateTimeString(System.currentTimeMillis()-it[0].createTime)
                activity.findViewById<TextView>(R.id.timeText).text = timeStr
                // isEnable gets false only while the bar is visible, and true in both other paths,
                // so the two states always change together.
                activity.isEnable(false)
            }else{
                activity.isEnable(true)
                activity.findViewById<LinearLayout>(R.id.stay_layout).visibility = View.GONE
            }
        },{code, message ->
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            // On failure the screen ends up as in the empty-list case, after a toast showing the
            // message.
            activity.findViewById<LinearLayout>(R.id.stay_layout).visibility = View.GONE
            activity.isEnable(true)
        })
    }

}
