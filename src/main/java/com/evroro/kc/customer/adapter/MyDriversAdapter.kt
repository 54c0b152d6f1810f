package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.GetMyCarReturnInfo

/**
 * One row a driver: name and car plate. MyDriversActivity replaces data after a reload.
 */
class MyDriversAdapter(
    val context: Context,
    var data: List<GetMyCarReturnInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_my_drivers, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.name.text = info.driverName
        viewHolder.plate.text = info.carPlate
        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    private class ViewHolder(view: View) {
        var name: TextView = view.findViewById<View>(R.id.driver_name) as TextView
        var plate: TextView = view.findViewById<View>(R.id.driver_plate) as TextView
    }
}
