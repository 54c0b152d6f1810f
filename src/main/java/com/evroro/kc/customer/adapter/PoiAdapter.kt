package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.evroro.kc.customer.R

/**
 * One row a place: its title and address. setData swaps the list shown; call
 * notifyDataSetChanged after it.
 */
class PoiAdapter(
    val context: Context,
    private var data: List<PoiItem>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    // The list is taken as it is, not copied: ChoosePlaceActivity passes in the same list it holds.
    fun setData(data: List<PoiItem>) {
        this.data = data
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_poi, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.title.text = info.title
        viewHolder.address.text = info.snippet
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
        var title: TextView = view.findViewById<View>(R.id.poi_title) as TextView
        var address: TextView = view.findViewById<View>(R.id.poi_address) as TextView
    }
}
