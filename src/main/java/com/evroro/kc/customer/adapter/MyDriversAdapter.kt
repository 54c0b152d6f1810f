package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetMyCarReturnInfo

/**
 * One row a driver: name and car plate. MyDriversActivity replaces data after a reload.
 */
class MyDriversAdapter(context: Context, override var data: List<GetMyCarReturnInfo>) :
        ItemAdapter<GetMyCarReturnInfo>(context, R.layout.item_my_drivers) {

    override fun bind(view: View, item: GetMyCarReturnInfo) {
        view.findViewById<TextView>(R.id.driver_name).text = item.driverName
        view.findViewById<TextView>(R.id.driver_plate).text = item.carPlate
    }
}
