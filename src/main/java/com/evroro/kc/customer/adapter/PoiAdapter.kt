package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.amap.api.services.core.PoiItem
import com.evroro.kc.customer.R

/**
 * One row a place: its title and address. setData swaps the list shown; call notifyDataSetChanged after it.
 */
class PoiAdapter(context: Context, data: List<PoiItem>) : ItemAdapter<PoiItem>(context, R.layout.item_poi) {

    override var data = data
        private set

    // The list is taken as it is, not copied: ChoosePlaceActivity passes in the same list it holds.
    fun setData(data: List<PoiItem>) {
        this.data = data
    }

    override fun bind(view: View, item: PoiItem) {
        view.findViewById<TextView>(R.id.poi_title).text = item.title
        view.findViewById<TextView>(R.id.poi_address).text = item.snippet
    }
}
