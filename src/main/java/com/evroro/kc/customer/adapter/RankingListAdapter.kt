package com.evroro.kc.customer.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.evroro.kc.customer.R
import com.evroro.kc.customer.bean.TopInfo

/**
 * One row a ranking entry: its rank, name and count, as the header shows the user's own.
 */
class RankingListAdapter(context: Context, override val data: List<TopInfo>) :
        ItemAdapter<TopInfo>(context, R.layout.item_ranking) {

    override fun bind(view: View, item: TopInfo) {
        view.findViewById<TextView>(R.id.ranking_rank).text = "${item.rank}"
        view.findViewById<TextView>(R.id.ranking_name).text = item.name
        view.findViewById<TextView>(R.id.ranking_count).text = "${item.count}"
    }
}
