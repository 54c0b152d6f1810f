/*
 * Fills MainActivity's tab bar from a Result holding a list of GetCustomerMeterAllReturnInfo. It
 * hides progress, stores the list in carObj, copies each entry's name into arr by index, and binds
 * the SlidingTabLayout to the ViewPager with arr as titles. Each of the three paths ends with that
 * binding, so the tabs are bound even when the list is empty or the call fails.
 */
package com.evroro.kc.customer.view.main

import android.support.v4.view.ViewPager
import android.widget.Toast
import com.flyco.tablayout.SlidingTabLayout
import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetCustomerMeterAllReturnInfo
import com.evroro.kc.customer.bean.Result
import io.reactivex.functions.Consumer

class OnCreateMeterConsumer(private val activity: MainActivity):
        Consumer<Result<List<GetCustomerMeterAllReturnInfo>>> {
    override fun accept(it: Result<List<GetCustomerMeterAllReturnInfo>>) {

        activity.dismissProgress()
        it.handleResult(onCorrectListener = {
            activity.carObj = it
            if (!activity.carObj.isEmpty()) {
                // The last entry is chosen at first.
                activity.setText(it[it.size - 1])
                // Entries write into arr by position, so arr needs at least as many slots as the
                // list; three entries fill arr[0] to arr[2].
                activity.carObj.forEachIndexed { i, getCustomerMeterAllReturnInfo ->
                    activity.arr[i] = getCustomerMeterAllReturnInfo.name
                }
                activity.findViewById<SlidingTabLayout>(R.id.top_bar_c)
                        .setViewPager(activity.findViewById<ViewPager>(R.id.viewPager), activity.arr)
                // Moving the pager to the last page selects it through onPageSelected.
                activity.findViewById<ViewPager>(R.id.viewPager).currentItem = it.size - 1
            } else {
                activity.findViewById<SlidingTabLayout>(R.id.top_bar_c)
                        .setViewPager(activity.findViewById<ViewPager>(R.id.viewPager), activity.arr)
            }
        }, onErrorCallback = { _,message ->
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            activity.findViewById<SlidingTabLayout>(R.id.top_bar_c)
                    .setViewPager(activity.findViewById<ViewPager>(R.id.viewPager), activity.arr)
        })
    }
}
