/*
 * Fills a driver row for the choose-driver list; ItemAdapter.getView hands each row and its item
 * to bind, which only reads the item and never changes it.
 */
package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetMyCarReturnInfo

/**
 * One row a driver, checked by its isCheck, which ChooseDriverActivity toggles before notifyDataSetChanged.
 */
class ChooseDriverAdapter(context: Context, override val data: List<GetMyCarReturnInfo>) :
        ItemAdapter<GetMyCarReturnInfo>(context, R.layout.item_choose_driver) {

    override fun bind(view: View, item: GetMyCarReturnInfo) {
        view.findViewById<TextView>(R.id.driver_name).text = item.driverName
        view.findViewById<TextView>(R.id.driver_plate).text = item.carPlate
        // Set on every bind, checked or not, since a recycled row would otherwise keep the last
        // item's image.
        view.findViewById<ImageView>(R.id.driver_check)
                .setImageResource(if (item.isCheck) R.drawable.xz_icon else R.drawable.bxz_icon)
    }
}
