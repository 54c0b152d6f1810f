/*
 * Lets the user pick drivers from their own cars together with a selection type, then broadcasts
 * the choice. onCreate reads the starting type and preselected driver IDs from the intent and
 * builds three text tabs for types 1 to 3. It then loads the car list from the server, marking
 * rows whose driverId was preselected. Row taps and tab changes keep each row's isCheck flag and
 * the set dList in step, and type 3 allows a single driver. The confirm button sends
 * ChooseMyDriverEvent on RxBus and closes the screen.
 */
package com.evroro.kc.customer.view.main

import android.os.Bundle
import android.widget.Toast
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.evroro.kc.customer.R
import com.evroro.kc.customer.adapter.ChooseDriverAdapter
import com.evroro.kc.customer.bean.GetMyCarReturnInfo
import com.evroro.kc.customer.bean.TextTabEntity
import com.evroro.kc.customer.event.ChooseMyDriverEvent
import com.evroro.kc.customer.network.ServiceManager
import com.evroro.kc.customer.network.ThreadCompose
import com.evroro.kc.customer.util.PreferenceUtil
import com.evroro.kc.customer.util.RxBus
import com.evroro.kc.customer.util.aboutChooseDriverList_key
import com.evroro.kc.customer.util.aboutChooseDriverType_key
import com.evroro.kc.customer.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_choose_driver.*

class ChooseDriverActivity : BaseActivity() {

    private var compositeDisposable = CompositeDisposable()
    // Selected driver IDs. Adding an ID twice keeps one copy, and the event later receives them in
    // sorted order.
    var dList= sortedSetOf<String>()
    // Always the selected tab's position plus one, so it runs from 1 to 3.
    private var type:Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_driver)
        action_title.text = resources.getString(R.string.a003_a600_wdsj)
        action_right.text = resources.getString(R.string.qd)
        // Falls back to 1 when the intent carries no type.
        val typeExtra = intent.getIntExtra(aboutChooseDriverType_key,1)
        val driverListExtra = intent.getStringArrayListExtra(aboutChooseDriverList_key)
        driverListExtra.forEach {
            dList.add(it)
        }
        // A passed 0 is treated as type 1, so the tab index type-1 never becomes -1.
        type = if(typeExtra == 0){1}else{typeExtra}
        val mTabEntities = arrayOf<CustomTabEntity>(TextTabEntity(resources.getString(R.string.yxpd)), TextTabEntity(resources.getString(R.string.fwtx)), TextTabEntity(resources.getString(R.string.zjpd)))
        bottomBar.setTabData(arrayListOf(*mTabEntities))
        // Tab 0 is already current by default. For example, type 3 moves the bar to tab 2. The
        // listener is attached only afterwards, so this move does not clear dList.
        if(type != 1){
            bottomBar.currentTab = type-1

        }
        bottomBar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                type = position + 1
                // Moving to the third tab (type 3) drops every selection, both the IDs here and
                // the row check marks below.
                if(position == 2 && dList.size != 0){
                    dList.clear()
                }
                if(position == 2 && (listView.adapter as ChooseDriverAdapter).data.isNotEmpty()){
                    (listView.adapter as ChooseDriverAdapter).data.forEach {
                        it.isCheck = false
                        (listView.adapter as ChooseDriverAdapter).notifyDataSetChanged()
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Empty until the drivers load, so the tab and row handlers always find an adapter.
        listView.adapter = ChooseDriverAdapter(this, arrayListOf())
        // The list is fetched only when a stored user with a non-null userId exists; otherwise the
        // empty adapter stays.
        PreferenceUtil.getUserInfo()?.userId?.let { id ->
            ServiceManager.kcCustomerUserService.getMyCar(id)
                    .compose(ThreadCompose())
                    .doOnSubscribe { showProgress(resources.getString(R.string.zzjz)) }
                    .subscribe({
                        dismissProgress()
                        it.handleResult({ ret ->
                            if(dList.size != 0){
                                // Marks each returned row whose driverId was passed in, so earlier
                                // picks show as checked.
                                dList.forEach { id ->
                                    ret.forEach { r ->
                                        if(id == r.driverId){
                                            r.isCheck = true
                                        }
                                    }
                                }
                            }
                            // Replaces the empty adapter; later clicks and tab changes cast this
                            // new one.
                            listView.adapter = ChooseDriverAdapter(this, ret)
                        }, { _, msg ->
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                        })
                    }, {
                        dismissProgress()
                        it.printStackTrace()
                        Toast.makeText(this, resources.getString(R.string.network_un_enabled), Toast.LENGTH_SHORT).show()
                    }).addTo(compositeDisposable)
        }
        action_right.setOnClickListener {
            // Type 3 with several IDs shows a warning and keeps the screen open. This can occur
            // when type 3 was the starting type and several IDs came in, because only a tab change
            // clears them.
            if(type == 3 && dList.size > 1){
                Toast.makeText(this, resources.getString(R.string.zjpdts),Toast.LENGTH_SHORT).show()
            }else{
                RxBus.send(ChooseMyDriverEvent(type, dList.toList()))
                finish()
            }
        }
        listView.setOnItemClickListener { parent, _, position, _ ->
            val info = parent.getItemAtPosition(position) as GetMyCarReturnInfo
            // Toggles the tapped row. The branches below then add its ID to dList or remove it.
            info.isCheck = !info.isCheck
            if(type != 3){
                (listView.adapter as ChooseDriverAdapter).data.toMutableList().set(position, info)
                (listView.adapter as ChooseDriverAdapter).notifyDataSetChanged()
                if(info.isCheck){
                    dList.add(info.driverId)
                }else{
                    dList.remove(info.driverId)
                }
            }else{
                // Type 3 allows a single driver only: uncheck all others
                if(info.isCheck){
                    (listView.adapter as ChooseDriverAdapter).data.forEach {
                        if(it.driverId != info.driverId){
                            it.isCheck = false
                        }
                    }
                    (listView.adapter as ChooseDriverAdapter).data.toMutableList().set(position, info)
                    (listView.adapter as ChooseDriverAdapter).notifyDataSetChanged()
                    // A checked row in type 3 replaces the whole selection with its single ID.
                    if(dList.size != 0){
                        dList.clear()
                    }
                    dList.add(info.driverId)
                }else{
                    // Unchecking the only selected driver leaves dList empty. Confirming then
                    // sends type 3 with an empty list.
                    dList.remove(info.driverId)
                    (listView.adapter as ChooseDriverAdapter).notifyDataSetChanged()
                }
            }

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending car-list request, so its callbacks no longer touch this screen's
        // views.
        compositeDisposable.dispose()
    }
}
