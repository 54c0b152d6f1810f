package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.TopInfo

/**
 * One row a ranking entry: its rank, name and count, as the header shows the user's own.
 */
class RankingListAdapter(
    val context: Context,
    val data: List<TopInfo>
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_ranking, parent, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val info = data[position]
        viewHolder.rank.text = "${info.rank}"
        viewHolder.name.text = info.name
        viewHolder.count.text = "${info.count}"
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
        var rank: TextView = view.findViewById<View>(R.id.ranking_rank) as TextView
        var name: TextView = view.findViewById<View>(R.id.ranking_name) as TextView
        var count: TextView = view.findViewById<View>(R.id.ranking_count) as TextView
    }
}
